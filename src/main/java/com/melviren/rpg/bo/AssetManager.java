/*
 * Contract for asset handlers: list new assets, parse a downloaded response, and save one asset
 * using an Android Context.
 */
package com.melviren.rpg.bo;

import android.content.Context;

import java.util.List;

public interface AssetManager {

    public List<?> getNewAssetList();

    public boolean downloadAssets(String response, Context parentContext);

    public boolean saveAssets(Object obj, Context parContext);

}
