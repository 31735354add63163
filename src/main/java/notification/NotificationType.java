/*
 * Lists 27 activity kinds, each carrying an int equal to its declaration position from 0 to 26;
 * fromId matches a constant by its exact, case-sensitive name.
 */
package notification;

public enum NotificationType {
    dental(0),
    scaner(1),
    wc(2),
    kitchen(3),
    sleep(4),
    wakeup(5),
    petting(6),
    util(7),
    football(8),
    basketball(9),
    cup(10),
    jump(11),
    run(12),
    weight(13),
    bath(14),
    minigame0(15),
    minigame1(16),
    minigame2(17),
    minigame3(18),
    minigame4(19),
    minigame5(20),
    minigame6(21),
    minigame7(22),
    spiner(23),
    sticker(24),
    daily(25),
    special(26);

    private final int value;

    NotificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * E.g. "wc" returns wc, whose value is 2; "WC", null or any unknown name throws
     * IllegalArgumentException with no message.
     */
    public static NotificationType fromId(String id) {
        for (NotificationType t : values()) {
            if (t.name().equals(id)) {
                return t;
            }
        }

        throw new IllegalArgumentException();
    }
}
