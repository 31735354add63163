package ads.utils;

/**
 * Globalne konstante aplikacije za ads modul.
 */
public class Constants {
   /**
    * Mutable global shared by all callers, with no synchronization or volatile.
    */
   public static boolean onResumeFlag = false;

    /** Naziv SharedPreferences datoteke za sve postavke. */
    public static final String PREFS = "app_prefs";
}
