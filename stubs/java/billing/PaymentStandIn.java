package billing;

/**
 * Stand-in for the Alipay (zhifubao) payment service that SelectPaymentMethodsActivity pays
 * through. It takes no money and answers unpaid; only a test's own call to setAnswerPaid(true)
 * makes it answer paid.
 */
public class PaymentStandIn {

	private static boolean answerPaid = false;

	/** For tests only. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * Pays amount (yuan) for the order; true when it is paid.
	 */
	public static boolean pay(String orderid, String goodsname, String amount) {
		return answerPaid;
	}
}
