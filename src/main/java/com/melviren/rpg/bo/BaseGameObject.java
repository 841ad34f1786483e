/*
 * Adds nothing to AssetManager; concrete subclasses such as FishInfo implement its three methods.
 */
package com.melviren.rpg.bo;

public abstract class BaseGameObject implements AssetManager {



}
