/*
 * Maps each screen to its layout resource id. A single shared UserInterface instance, handed out
 * by the static getter, returns constants from the generated R class.
 */
package com.zenlenix.fishes.UI;

import com.zenlenix.fishland.lite.R;

/**
 * Gives each screen its layout.
 */
public class UIManager {
	/**
	 * Created once when the class loads; every getUserInterface call returns this same object.
	 */
	private static final UserInterface USER_INTERFACE = new UserInterface();

	public static UserInterface getUserInterface() {
		return USER_INTERFACE;
	}

	public static class UserInterface {

		public int getHomeScreen() {
			return R.layout.home;
		}

		public int getRegisterationScreen() {
			return R.layout.registration;
		}

		public int getStoreScreen() {
			return R.layout.store;
		}

		public int getInventoryScreen() {
			return R.layout.inventory;
		}

		public int getMyFriendsScreen() {
			return R.layout.my_friends;
		}

		public int getFriendTanksScreen() {
			return R.layout.friend_tanks;
		}

		public int getTankDetailScreen() {
			return R.layout.tank_details;
		}

		public int getFishInfoScreen() {
			return R.layout.fish_info;
		}
	}
}
