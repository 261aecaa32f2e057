#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that Maven downloaded (their classes into
# target/classes, androidx.test's monitor into target/test-classes), makes R and resources.ap_ with
# Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
t=$1
gen=$t/generated-sources/r
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$gen"
res=()
pkgs=tortevan.es:tortevan.es.core
for aar in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  dest=$t/classes
  [[ $aar == */monitor.aar ]] && dest=$t/test-classes
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest"
  # recyclerview's R is given in src/main/java; every other AAR with resources gets its own R
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ] && [[ $aar != */recyclerview.aar ]]; then
    # Debian's aapt knows <item type="id"/> but not the newer <id/> tag
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$t/resources.ap_" --extra-packages "$pkgs"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=tortevan.es.vintage
P
