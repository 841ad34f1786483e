package com.melviren.rpg.bo;

/**
 * An inventory entry; the inventory screen keeps a list of them.
 */
public class ItemInfo {
}
