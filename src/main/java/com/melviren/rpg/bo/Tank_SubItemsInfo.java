/*
 * An empty class with no fields or methods; it holds no state.
 */
package com.melviren.rpg.bo;

public class Tank_SubItemsInfo {

}
