package com.zenratra.keosklib.cover.interfaces;

/**
 * The side menu's side of the storefront: which covers the menu asks for, and the menu items the storefront
 * switches.
 */
public interface MenuGroupsDelegateInterface {

    void showAllGroupsCovers();

    void showGroupCovers(String groupExternalId, String groupTitle);

    /**
     * Takes a View visibility constant, passed on unchanged from the storefront view.
     */
    void setCancelButtonButtonVisibility(int visibility);

    void toggleMenu();

    void onStartTextOnlyActivity();
}
