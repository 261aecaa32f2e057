/*
 * Holds one advertisement record as five public integers, set together by the constructor and open
 * to direct change afterwards.
 */
package tools;

public class AdvInfo
{
    public int id;
    public int targetApp;
    public int appToAd;
    public int targetLocale;
    public int targetVersion;

    public AdvInfo(int nId, int nTargetApp, int nAppToAd, int nTargetLocale, int nTargetVersion)
    {
        id=nId;
        targetApp=nTargetApp;
        appToAd=nAppToAd;
        targetLocale=nTargetLocale;
        targetVersion=nTargetVersion;
    }
}
