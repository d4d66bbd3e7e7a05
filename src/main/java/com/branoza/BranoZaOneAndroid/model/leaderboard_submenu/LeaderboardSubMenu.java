package com.branoza.BranoZaOneAndroid.model.leaderboard_submenu;

import com.google.gson.Gson;

/**
 * One entry of the configured leaderboard submenu; toString() gives the JSON kept in UserPreferences.
 */
public class LeaderboardSubMenu {

    private String label;
    private String view_type;
    private String view_name;

    public LeaderboardSubMenu() {
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
