/*
 * Checks that QuaviViaKeyUtilis.getNoSignKey turns the signed-long echo of a msg_no back into the
 * original unsigned decimal string, for numbers both above and below 2^63.
 */
package com.pelvalor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvalor.android.protocol.QyxMsg;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuaviViaKeyUtilisTest {

	@Test
	public void messageNumberMatchesItsEchoAfterGetNoSignKey() {
		boolean sawHigh = false, sawLow = false;
		// New messages are made until one echo is negative and one is not, up to 64 tries.
		for (int i = 0; i < 64 && !(sawHigh && sawLow); i++) {
			String msgNo = new QyxMsg("10000", "10001", "0" + i).msg_no;
			// The msg_no is already in canonical decimal form, with no sign and no leading zeros.
			assertEquals(msgNo, new BigInteger(msgNo).toString());
			// the wire carries the low 64 bits as a signed long (MessageUtils), the server echoes it
			long echoed = new BigInteger(msgNo).longValue();
			assertEquals(msgNo, QuaviViaKeyUtilis.getNoSignKey(echoed + ""));
			if (echoed < 0) sawHigh = true;
			else sawLow = true;
		}
		assertTrue(sawHigh && sawLow);
		// A value that is already non-negative comes back unchanged.
		assertEquals("1797364750485", QuaviViaKeyUtilis.getNoSignKey("1797364750485"));
	}
}
