/*
 * Declares InventoryInfo, a class with no fields or methods.
 */
package com.melviren.rpg.bo;

public class InventoryInfo {
}
