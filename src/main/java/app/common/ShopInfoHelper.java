package app.common;

/**
 * Helper slot of the store-detail screen (FrHotPlaceShopInfo); the screen declares a reference of
 * this type but calls nothing on it.
 */
public class ShopInfoHelper {
}
