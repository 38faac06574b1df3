/*
 * Checks the lookup helpers of two constant classes: text for error codes and payment types, and
 * the round trip from each environment constant to its data source name and back. Unknown inputs
 * get different answers: a fixed "UNKNOWN ERROR" text, the payment code echoed back, -1 for a data
 * source name and null for a host number.
 */
package trx.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConstantsTest {

	@Test
	public void looksUpCodesAndEnvironments() {
		assertEquals(HonorariaProcessingConstants.ERROR_CODE_AMOUNT_WARNING_STRING,
				HonorariaProcessingConstants.getErrorCodeString(HonorariaProcessingConstants.ERROR_CODE_AMOUNT_WARNING));
		assertEquals("UNKNOWN ERROR", HonorariaProcessingConstants.getErrorCodeString(-99));
		assertEquals(HonorariaProcessingConstants.HONORARIA_PAYMENT_TYPE_AMEX_LABEL,
				HonorariaProcessingConstants.getPaymentTypeLabel(HonorariaProcessingConstants.HONORARIA_PAYMENT_TYPE_AMEX));
		assertEquals("XYZ", HonorariaProcessingConstants.getPaymentTypeLabel("XYZ"));

		// Every environment constant listed here must map to a data source name that maps back to
		// the same constant, so a new environment belongs in this array.
		int[] all = {ToolsEnvironmentConstants.DEV, ToolsEnvironmentConstants.APP_STAGE, ToolsEnvironmentConstants.DATA_STAGE,
				ToolsEnvironmentConstants.PRODUCTION, ToolsEnvironmentConstants.MIXER_STAGE, ToolsEnvironmentConstants.PILOT};
		for (int i = 0; i < all.length; i++) {
			assertEquals(all[i], ToolsEnvironmentConstants.getEnvironmentFromTXDataSource(ToolsEnvironmentConstants.getTXDataSource(all[i])));
			assertNotNull(ToolsEnvironmentConstants.getDisplayName(all[i]));
		}
		assertEquals(-1, ToolsEnvironmentConstants.getEnvironmentFromTXDataSource("nosuch"));
		assertNull(ToolsEnvironmentConstants.getHostName(99));
		// The refresh server list is compared through its toString form, so the order of its
		// entries matters.
		assertEquals("[server3.example, server4.example]", ToolsEnvironmentConstants.getRefreshServers(ToolsEnvironmentConstants.APP_STAGE).toString());
	}
}
