// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.ImpressionData: impression details (never made,
// as no ad is ever shown).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
