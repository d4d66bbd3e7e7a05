/*
 * Maps menu configuration strings to a display mode, a drawable icon and a numeric view id.
 * getMenuType decides whether a mode string means native or web. getMenuItemId uses that mode only
 * to choose the result for names it does not recognise. getMenuIcon is a plain string lookup.
 */
package com.branoza.BranoZaOneAndroid.utils;

import com.branoza.BranoZaOneAndroid.R;

public class MainMenuUtils {
    public enum MainMenuType {
        nativeView,
        webView
    }

    /**
     * View ids returned by getMenuItemId. WEB_VIEW (0) is the fallback for unknown names outside
     * native mode, while -1 is returned for unknown names in native mode.
     */
    public final static int WEB_VIEW = 0;
    public final static int EVENT_VIEW = 1;
    public final static int WORKOUT_VIEW = 2;
    public final static int CLASSES_VIEW = 3;
    public final static int TRACKING_VIEW = 4;
    public final static int MEMBERSHIP_VIEW = 5;
    public final static int MORE_VIEW = 6;
    public final static int MESSAGE_VIEW = 7;
    public final static int FEED_VIEW = 8;
    public final static int GALLERY_VIEW = 9;
    public final static int DEVICES_VIEW = 10;

    /**
     * The comparison is exact and case-sensitive, so null, "Native" or any other string falls back
     * to webView.
     */
    public static MainMenuType getMenuType (String menuType) {
        if(menuType != null && menuType.equals("native")) {
            return MainMenuType.nativeView;
        }
        return MainMenuType.webView;
    }

    /**
     * name must not be null, since a switch on a null String throws NullPointerException. Names
     * are matched case-sensitively, and any unknown name gets the profile drawable.
     */
    public static int getMenuIcon(String name) {
        switch (name) {
            case "icon_leaderboard":
                return R.drawable.icon_leaderboard;
            case "icon_product":
                return R.drawable.icon_products;
            case "icon_house":
                return R.drawable.icon_home;
            case "icon_news":
                return R.drawable.icon_news;
            case "icon_message":
                return R.drawable.icon_messages;
            case "icon_health":
                return R.drawable.icon_health;
            case "icon_gallery":
                return R.drawable.icon_gallery;
            case "icon_feed":
                return R.drawable.icon_feed;
            case "Workouts":
                return R.drawable.final_menu_icon_workouts_gray;
            case "Classes":
                return R.drawable.final_menu_icon_classes_gray;
            case "Membership":
                return R.drawable.final_menu_icon_membership_gray;
            case "Tracking":
                return R.drawable.final_menu_icon_leaderboard_gray;
            case "More":
                return R.drawable.icn_more;
            default:
                return R.drawable.profile;
        }
    }

    /**
     * Known names win regardless of mode, so ("native", "Classes") gives CLASSES_VIEW (3). An
     * unknown name gives -1 when mode is "native" and WEB_VIEW (0) otherwise; for example (null,
     * "Home") gives 0. name must not be null, as equals is called on it.
     */
    public static int getMenuItemId(String mode, String name) {
        if(name.equals("Workouts")) {
            return MainMenuUtils.WORKOUT_VIEW;
        } else if(name.equals("Classes")) {
            return MainMenuUtils.CLASSES_VIEW;
        } else if(name.equals("Tracking")) {
            return MainMenuUtils.TRACKING_VIEW;
        } else if(name.equals("More")) {
            return MainMenuUtils.MORE_VIEW;
        }  else if(name.equals("RootEventsController")) {
            return MainMenuUtils.EVENT_VIEW;
        } else if(name.equals("RootAlertsController")) {
            return MainMenuUtils.MESSAGE_VIEW;
        } else if(name.equals("RootGalleryVC")) {
           return MainMenuUtils.GALLERY_VIEW;
        } else if(name.equals("FeedRootVC")) {
            return MainMenuUtils.FEED_VIEW;
        } else if(name.equals("RootDevicesVC")) {
            return MainMenuUtils.DEVICES_VIEW;
        }
        if(getMenuType(mode) == MainMenuType.nativeView) {
            return -1;
        }
        return MainMenuUtils.WEB_VIEW;
    }

}
