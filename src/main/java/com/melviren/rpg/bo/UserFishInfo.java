/*
 * Subclass of FishInfo that adds only its own serialization version id.
 */
package com.melviren.rpg.bo;

public class UserFishInfo extends FishInfo {

	private static final long	serialVersionUID	= 475917272708456495L;
}
