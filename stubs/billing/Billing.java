/*
 * Stand-in for the store that sells credits: billing is not rebuilt here. Every payment
 * answers "unpaid"; only a test's own call to setPaying makes it pay.
 */
package billing;

public class Billing {
    private static boolean paying;

    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** Asks the store to charge for a pack of credits; true when it was paid. */
    public static boolean pay(int credits) {
        return paying;
    }
}
