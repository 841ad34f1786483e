/*
 * Serializes the game's in-memory sync state into one URL-encoded XML string for a server request.
 * All of its input comes from shared static fields pulled in from CoreConstants (SYNCDATA,
 * USERINFO, TANKINFO and the fish, item, inventory and featured lists), so callers must fill those
 * in before calling. The single static method builds the document in a fixed order: user stats,
 * then fish, then store items, then the tank. It returns an empty string when there is nothing
 * marked as changed.
 */
package com.melviren.rpg.bl;

import static com.melviren.rpg.utils.CoreConstants.*;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stateless holder for the sync request builder; it has no fields of its own and reads only the
 * CoreConstants statics.
 */
public class XMLSyncRequestBuilder {


	/**
	 * Builds the FishLand/SyncStats document and returns it URL-encoded. The result is "" unless
	 * SYNCDATA is non-null and reports a change and USERINFO is non-null. The boolean argument is
	 * not read by the body.
	 */
	public static String xmlGenerator(boolean isLoginRequst){

		// Stays "" unless the guarded block below assigns the finished document, so the no-change
		// case returns an empty string, not a partial document.
		String request = "";

		StringBuffer syncRequest = new StringBuffer();

		// One counter shared by every loop below; each loop resets it to 0 before use.
		int i=0;

		// These opening tags are appended before the guard, but the buffer is converted to text
		// only inside the guarded block, so they are dropped when the guard fails.
		syncRequest.append("<FishLand>");

		syncRequest.append("<SyncStats>");

		if(SYNCDATA != null && SYNCDATA.isChanged() && USERINFO != null){

			syncRequest.append("<UserInfo>");
			syncRequest.append("<TotalMinutes>" + USERINFO.getGamePlayTime() + "</TotalMinutes>");
			syncRequest.append("<UserId>"+USERINFO.getId()+"</UserId>");
			syncRequest.append("<Experience>" + USERINFO.getExpereince() + "</Experience>");
			syncRequest.append("<Level>" + USERINFO.getLevel() + "</Level>");
			syncRequest.append("<Coins>" + USERINFO.getCoins() + "</Coins>");
			// SeaCoins takes the delta kept in SYNCDATA, while Coins and the other user fields
			// take the totals held in USERINFO.
			syncRequest.append("<SeaCoins>" + SYNCDATA.getSeaCashDelta() + "</SeaCoins>");
			syncRequest.append("<syncKey>" + USERINFO.getSyncKey() + "</syncKey>");
			syncRequest.append("</UserInfo>");

			// The UserFish element is written in full if either the owned-fish list or the
			// traded-fish list has entries. Otherwise it becomes the self-closing form below.
			if(( USERFISHLIST != null && USERFISHLIST.size() !=0 ) || (SYNCDATA.tradeFishList != null && SYNCDATA.tradeFishList.size() !=0)){ 

				syncRequest.append("<UserFish>");
				if(USERFISHLIST !=null && USERFISHLIST.size() !=0 ){
				for(i=0; i<USERFISHLIST.size() ; i++){

					syncRequest.append("<FishBO>");
					// Every FishBO and item entry takes its UserTankId from TANKINFO, so each
					// entry in this request is tied to the current tank.
					syncRequest.append("<UserTankId>" + TANKINFO.getId() + "</UserTankId>");
					syncRequest.append("<Id>" + USERFISHLIST.get(i).getId() + "</Id>");
					syncRequest.append("<SerialId>" + USERFISHLIST.get(i).getSerialId() + "</SerialId>");
					syncRequest.append("<Name>" + USERFISHLIST.get(i).getName() + "</Name>");
					syncRequest.append("<Gender>" + USERFISHLIST.get(i).getGender() + "</Gender>");
					syncRequest.append("<OperationType>" + USERFISHLIST.get(i).getOperation() + "</OperationType>");
					syncRequest.append("<InUse>" + USERFISHLIST.get(i).isInUse() + "</InUse>");
					syncRequest.append("<Count>" + USERFISHLIST.get(i).getCount() + "</Count>");
					syncRequest.append("<SellingPrice>" + USERFISHLIST.get(i).getSellingPrice() + "</SellingPrice>");
					syncRequest.append("<ExperienceGained>" + USERFISHLIST.get(i).getExperienceGained() + "</ExperienceGained>");
					// The age counter for owned fish folds maturity into one number: age times
					// hunger interval plus the current age counter. For example, age 3, interval
					// 60 and counter 15 give 195.
					syncRequest.append("<AgeCounter>" + (USERFISHLIST.get(i).getAge()*USERFISHLIST.get(i).getHungerTimeInterval() + USERFISHLIST.get(i).getAgeTimeCounter()) + "</AgeCounter>");
					syncRequest.append("<HungerCounter>" + USERFISHLIST.get(i).getHungerTime() + "</HungerCounter>");
					syncRequest.append("<HungerStatus>" + USERFISHLIST.get(i).isHungry() + "</HungerStatus>");
					syncRequest.append("<MaturityLevel>" + USERFISHLIST.get(i).getAge() + "</MaturityLevel>");
					syncRequest.append("</FishBO>");

				}
				}

				// Traded fish are appended after owned fish inside the same UserFish element and
				// use the same FishBO layout.
				if(SYNCDATA.tradeFishList !=null && SYNCDATA.tradeFishList.size() !=0 ){
					for( i=0; i<SYNCDATA.tradeFishList.size() ; i++){

						syncRequest.append("<FishBO>");
						syncRequest.append("<UserTankId>" + TANKINFO.getId() + "</UserTankId>");
						syncRequest.append("<Id>" + SYNCDATA.tradeFishList.get(i).getId() + "</Id>");
						syncRequest.append("<SerialId>" + SYNCDATA.tradeFishList.get(i).getSerialId() + "</SerialId>");
						syncRequest.append("<Name>" + SYNCDATA.tradeFishList.get(i).getName() + "</Name>");
						syncRequest.append("<Gender>" + SYNCDATA.tradeFishList.get(i).getGender() + "</Gender>");
						syncRequest.append("<OperationType>" + SYNCDATA.tradeFishList.get(i).getOperation() + "</OperationType>");
						syncRequest.append("<InUse>" + SYNCDATA.tradeFishList.get(i).isInUse() + "</InUse>");
						syncRequest.append("<Count>" + SYNCDATA.tradeFishList.get(i).getCount() + "</Count>");
						syncRequest.append("<SellingPrice>" + SYNCDATA.tradeFishList.get(i).getSellingPrice() + "</SellingPrice>");
						syncRequest.append("<ExperienceGained>" + SYNCDATA.tradeFishList.get(i).getExperienceGained() + "</ExperienceGained>");
						// Unlike the owned-fish loop, traded fish send their raw age counter with
						// no age-times-interval term.
						syncRequest.append("<AgeCounter>" + SYNCDATA.tradeFishList.get(i).getAgeTimeCounter() + "</AgeCounter>");
						syncRequest.append("<HungerCounter>" + SYNCDATA.tradeFishList.get(i).getHungerTime() + "</HungerCounter>");
						syncRequest.append("<HungerStatus>" + SYNCDATA.tradeFishList.get(i).isHungry() + "</HungerStatus>");
						syncRequest.append("<MaturityLevel>" + SYNCDATA.tradeFishList.get(i).getAge() + "</MaturityLevel>");
						syncRequest.append("</FishBO>");

					}
				}

				syncRequest.append("</UserFish>");

			}else {	

				// Sent when both fish sources are null or empty, so the element is always present
				// in a changed-state request.
				syncRequest.append("<UserFish/>");

			}



			// UserStoreItems is opened if any one of the four item sources has entries. All four
			// share the AmbDecFeaItemsBO layout and are written in this order: user items, traded
			// items, inventory, featured.
			if((USERITEMSLIST != null && USERITEMSLIST.size() !=0 ) || ( SYNCDATA.tradeItemsList != null && SYNCDATA.tradeItemsList.size() !=0  ) || (USERFEATUREDLIST != null && USERFEATUREDLIST.size() !=0  ) || (INVENTORYLIST != null && INVENTORYLIST.size() !=0 )){	


				syncRequest.append("<UserStoreItems>");


				// Only a null check is made here. An empty list simply runs the loop zero times.
				if(USERITEMSLIST != null){
				for(i=0; i<USERITEMSLIST.size() ; i++){

					syncRequest.append("<AmbDecFeaItemsBO>");
					syncRequest.append("<UserTankId>" + TANKINFO.getId() + "</UserTankId>");
					syncRequest.append("<SerialId>" + USERITEMSLIST.get(i).getSerialId() + "</SerialId>");
					syncRequest.append("<Id>" + USERITEMSLIST.get(i).getId() + "</Id>");
					syncRequest.append("<OperationType>" + USERITEMSLIST.get(i).getOpretaion() + "</OperationType>");
					syncRequest.append("<InUse>" + USERITEMSLIST.get(i).isInUse() + "</InUse>");
					syncRequest.append("<Count>" + USERITEMSLIST.get(i).getCount() + "</Count>");
					syncRequest.append("<Xvalue>" + USERITEMSLIST.get(i).getPosX() + "</Xvalue>");
					syncRequest.append("<Yvalue>" + USERITEMSLIST.get(i).getPosY() + "</Yvalue>");
					syncRequest.append("<Type>" + USERITEMSLIST.get(i).getItemType() + "</Type>");
					syncRequest.append("<SubItemType>" + USERITEMSLIST.get(i).getSubItemType() + "</SubItemType>");
					syncRequest.append("<AgeCounter>" + USERITEMSLIST.get(i).getItemAgeTimeCounter() + "</AgeCounter>");
					syncRequest.append("<CurrentPosition>" + USERITEMSLIST.get(i).getCurrentPostion() + "</CurrentPosition>");
					syncRequest.append("</AmbDecFeaItemsBO>");
				}
				}

				// Traded items follow the user's own items, as the traded fish follow owned fish.
				if(SYNCDATA.tradeItemsList !=null && SYNCDATA.tradeItemsList.size() !=0){
					for( i=0; i<SYNCDATA.tradeItemsList.size() ; i++){

						syncRequest.append("<AmbDecFeaItemsBO>");
						syncRequest.append("<UserTankId>" + TANKINFO.getId() + "</UserTankId>");
						syncRequest.append("<SerialId>" + SYNCDATA.tradeItemsList.get(i).getSerialId() + "</SerialId>");
						syncRequest.append("<Id>" + SYNCDATA.tradeItemsList.get(i).getId() + "</Id>");
						syncRequest.append("<OperationType>" + SYNCDATA.tradeItemsList.get(i).getOpretaion() + "</OperationType>");
						syncRequest.append("<InUse>" + SYNCDATA.tradeItemsList.get(i).isInUse() + "</InUse>");
						syncRequest.append("<Count>" + SYNCDATA.tradeItemsList.get(i).getCount() + "</Count>");
						syncRequest.append("<Xvalue>" + SYNCDATA.tradeItemsList.get(i).getPosX() + "</Xvalue>");
						syncRequest.append("<Yvalue>" + SYNCDATA.tradeItemsList.get(i).getPosY() + "</Yvalue>");
						syncRequest.append("<Type>" + SYNCDATA.tradeItemsList.get(i).getItemType() + "</Type>");
						syncRequest.append("<SubItemType>" + SYNCDATA.tradeItemsList.get(i).getSubItemType() + "</SubItemType>");
						syncRequest.append("<AgeCounter>" + SYNCDATA.tradeItemsList.get(i).getItemAgeTimeCounter() + "</AgeCounter>");
						syncRequest.append("<CurrentPosition>" + SYNCDATA.tradeItemsList.get(i).getCurrentPostion() + "</CurrentPosition>");
						syncRequest.append("</AmbDecFeaItemsBO>");

					}
				}

				// Inventory entries use the same getters and tags as the other item sources, so
				// the server cannot tell them apart by element name.
				if(INVENTORYLIST !=null && INVENTORYLIST.size() !=0){
					for( i=0; i<INVENTORYLIST.size() ; i++){

						syncRequest.append("<AmbDecFeaItemsBO>");
						syncRequest.append("<UserTankId>" + TANKINFO.getId() + "</UserTankId>");
						syncRequest.append("<SerialId>" + INVENTORYLIST.get(i).getSerialId() + "</SerialId>");
						syncRequest.append("<Id>" + INVENTORYLIST.get(i).getId() + "</Id>");
						syncRequest.append("<OperationType>" + INVENTORYLIST.get(i).getOpretaion() + "</OperationType>");
						syncRequest.append("<InUse>" + INVENTORYLIST.get(i).isInUse() + "</InUse>");
						syncRequest.append("<Count>" + INVENTORYLIST.get(i).getCount() + "</Count>");
						syncRequest.append("<Xvalue>" + INVENTORYLIST.get(i).getPosX() + "</Xvalue>");
						syncRequest.append("<Yvalue>" + INVENTORYLIST.get(i).getPosY() + "</Yvalue>");
						syncRequest.append("<Type>" + INVENTORYLIST.get(i).getItemType() + "</Type>");
						syncRequest.append("<SubItemType>" + INVENTORYLIST.get(i).getSubItemType() + "</SubItemType>");
						syncRequest.append("<AgeCounter>" + INVENTORYLIST.get(i).getItemAgeTimeCounter() + "</AgeCounter>");
						syncRequest.append("<CurrentPosition>" + INVENTORYLIST.get(i).getCurrentPostion() + "</CurrentPosition>");
						syncRequest.append("</AmbDecFeaItemsBO>");

					}
				}



				// Featured items are written last inside UserStoreItems.
				if(USERFEATUREDLIST !=null && USERFEATUREDLIST.size() !=0){

					for( i=0; i<USERFEATUREDLIST.size() ; i++){
						syncRequest.append("<AmbDecFeaItemsBO>");
						syncRequest.append("<UserTankId>" + TANKINFO.getId() + "</UserTankId>");
						syncRequest.append("<SerialId>" + USERFEATUREDLIST.get(i).getSerialId() + "</SerialId>");
						syncRequest.append("<Id>" + USERFEATUREDLIST.get(i).getId() + "</Id>");
						syncRequest.append("<OperationType>" + USERFEATUREDLIST.get(i).getOpretaion() + "</OperationType>");
						syncRequest.append("<InUse>" + USERFEATUREDLIST.get(i).isInUse() + "</InUse>");
						syncRequest.append("<Count>" + USERFEATUREDLIST.get(i).getCount() + "</Count>");
						syncRequest.append("<Xvalue>" + USERFEATUREDLIST.get(i).getPosX() + "</Xvalue>");
						syncRequest.append("<Yvalue>" + USERFEATUREDLIST.get(i).getPosY() + "</Yvalue>");
						syncRequest.append("<Type>" + USERFEATUREDLIST.get(i).getItemType() + "</Type>");
						syncRequest.append("<SubItemType>" + USERFEATUREDLIST.get(i).getSubItemType() + "</SubItemType>");
						syncRequest.append("<AgeCounter>" + USERFEATUREDLIST.get(i).getItemAgeTimeCounter() + "</AgeCounter>");
						syncRequest.append("<CurrentPosition>" + USERFEATUREDLIST.get(i).getCurrentPostion() + "</CurrentPosition>");
						syncRequest.append("</AmbDecFeaItemsBO>");
					}
				}

				syncRequest.append("</UserStoreItems>");
			}else {	

				// Used only when all four item sources are null or empty.
				syncRequest.append("<UserStoreItems/>");

			}


			// Unlike the fish and item blocks, the tank block is left out entirely, with no empty
			// element, when TANKINFO is null.
			if(TANKINFO != null)
			{

				syncRequest.append("<TankBO>");
				syncRequest.append("<SerialId>" + TANKINFO.getSerialId() + "</SerialId>");
				syncRequest.append("<Id>" + TANKINFO.getId() + "</Id>");
				// The tank's operation type is always the constant 2, not a value read from
				// TANKINFO.
				syncRequest.append("<OperationType>" + 2 + "</OperationType>");
				syncRequest.append("<Name>" + TANKINFO.getName() + "</Name>");
				syncRequest.append("<SellingPrice>" + TANKINFO.getSellingPrice() + "</SellingPrice>");
				syncRequest.append("<Capacity>" + TANKINFO.getCapacity() + "</Capacity>");
				syncRequest.append("<ExperienceGained>" + TANKINFO.getExperinceGained() + "</ExperienceGained>");
				syncRequest.append("</TankBO>");

			}

			// The closing tags are appended only on the guarded path, matching the openers that
			// are kept only there.
			syncRequest.append("</SyncStats>");

			syncRequest.append("</FishLand>");

			// The raw XML is kept in request first, so if encoding threw, the unencoded document
			// would be returned.
			request = syncRequest.toString();
			try {
				// The XML is percent-encoded as UTF-8 so the whole document can be sent as a
				// single form or query value. Angle brackets and spaces become escape sequences.
				request = URLEncoder.encode(request, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

		}


		// Returns either the encoded document or "" when the sync guard was not met.
		return request;

	}

}
