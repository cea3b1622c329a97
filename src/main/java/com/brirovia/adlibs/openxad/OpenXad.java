package com.brirovia.adlibs.openxad;

import android.app.Activity;

import java.util.Locale;

/**
 * 広告の表示設定を管理します。
 * 端末のロケールとZoneIDから広告タイプを判定して、アプリ側へ結果を返します。
 *
 */
public class OpenXad {
    // 広告表示を実行するアクティビティを格納します。
    public Activity mActivity = null;

    /**
     * コンストラクタ
     * このインスタンスを定数クラスへ登録し、画素密度に応じた広告サイズを設定します。
     *
     * @param activity
     */
    public OpenXad(Activity activity) {
        // Registers this instance in the shared static field, so constructing another OpenXad
        // replaces the previous one.
        Const.mainActivity = this;
        // The ad size is static, so the activity passed to the latest constructor decides it for
        // every view.
        Const.setDensity(activity);
    }

    /**
     * 広告表示を開始します
     *
     * @param packageName アプリケーションのパッケージ名
     * @param activity 広告表示を実行するアクティビティ
     * @param zoneID ゾーンID。1を指定すると既定のZoneIDで表示します
     * @return AdTypeを返却します。
     */
    public String Start(String packageName, Activity activity, int zoneID) {
        // With showWorldAd false, a non-Japanese locale still gets the world zone and the return
        // value AD_TYPE_JP.
        return Start(packageName, activity, zoneID, false);
    }

    /**
     * 広告表示を開始します
     *
     * @param packageName アプリケーションのパッケージ名
     * @param activity 広告表示を実行するアクティビティ
     * @param zoneID ゾーンID。1を指定すると既定のZoneIDで表示します
     * @param showWorldAd WORLDAdを明示的に表示するにはTRUEを指定します
     * @return AdTypeを返却します。
     */
    public String Start(String packageName, Activity activity, int zoneID, boolean showWorldAd) {
        Const.APP_PACKAGE = packageName;
        mActivity = activity;

        // 端末のロケールが日本の場合は、ZoneIDが1なら既定のZoneIDを、
        // 1以外ならその番号のZoneIDを設定します。
        // それ以外の場合はWORLD用のZoneIDを設定します。
        // ただし、showWorldAdがtrueの場合はZoneIDを設定せずAD_TYPE_WORLDを返却します。
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            if (zoneID != 1) {
                Const.ZONE_ID = Const.ZONE_ID_CUSTOM + zoneID;
            } else {
                Const.ZONE_ID = Const.ZONE_ID_JP;
            }
        } else {
            if (showWorldAd) {
                return ConstOpenX.AD_TYPE_WORLD;
            }
            Const.ZONE_ID = Const.ZONE_ID_WORLD;
        }

        // This is reached both for Japan and, when showWorldAd is false, for other locales.
        return ConstOpenX.AD_TYPE_JP;
    }

}
