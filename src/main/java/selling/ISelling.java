package selling;

/** Purchase callbacks implemented by the game and handed to SellingManager.initSelling. */
public interface ISelling {
    void itemBuyed(String index);
    void subscribeBuyed(String index);
    void premiumBuyed(String index);
    void noAdsBuyed(boolean bought);
    void subscribed(String index);
    void deactivateSub(String info);
    void setPrices(String data);
    void setSubPrices(String data);
    void setPremiumPrices(String data);
}
