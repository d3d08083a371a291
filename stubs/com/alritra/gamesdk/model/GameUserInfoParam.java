// Stand-in for the maker's game SDK: the role info the game reports.
package com.alritra.gamesdk.model;

public class GameUserInfoParam {
    private String roleId = "";

    public String getRoleId() {
        return roleId;
    }
}
