/*
 * Tests PersistenceService with two DTOs declared here: ItemDTO over a plain table, and PriceDTO
 * over an effective-dated table whose key includes the end date. State flags set on a DTO (new,
 * modified, deleted, new temporal, effective ended) choose what persistObject writes, and the
 * tests expect the flags to clear afterwards. The connection from setUp serves every call except
 * the pooled insert, and tearDown closes it.
 */
package trx.util.db;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDriver;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PersistenceServiceTest {

	/** A caller's DTO of a plain table. */
	public static class ItemDTO extends PersistentObject {
		public Integer item_id;
		public String item_name;

		/**
		 * The no-argument constructor sets table and key, so every DTO, including empty query
		 * templates, knows what it maps to.
		 */
		public ItemDTO() {
			setTableName("PS_ITEM");
			setPrimaryKey(new String[] {"item_id"});
		}

		ItemDTO(int id, String name) {
			this();
			item_id = new Integer(id);
			item_name = name;
		}
	}

	/** A caller's DTO of an effective-dated table. */
	public static class PriceDTO extends TemporalPersistentObject {
		public Integer item_id;
		public Integer price;
		public Timestamp start_date;
		public Timestamp end_date;

		/**
		 * start_date and end_date are named as the temporal bounds; end_date is part of the key so
		 * several versions of one item can coexist.
		 */
		public PriceDTO() {
			setTableName("PS_PRICE");
			setPrimaryKey(new String[] {"item_id", "end_date"});
			setTemporalStartDateField("start_date");
			setTemporalEndDateField("end_date");
		}

		PriceDTO(int id, Integer price) {
			this();
			item_id = new Integer(id);
			this.price = price;
		}
	}

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = DBConnectionFactory.getConnection();
		// IF NOT EXISTS keeps setUp rerunnable, and the deletes then give each test empty tables.
		conn.createStatement().execute("CREATE TABLE IF NOT EXISTS PS_ITEM (ITEM_ID NUMBER(10) PRIMARY KEY, ITEM_NAME VARCHAR2(100))");
		conn.createStatement().execute("CREATE TABLE IF NOT EXISTS PS_PRICE (ITEM_ID NUMBER(10), PRICE NUMBER(10), "
				+ "START_DATE DATE, END_DATE DATE, PRIMARY KEY (ITEM_ID, END_DATE))");
		conn.createStatement().execute("DELETE FROM PS_ITEM");
		conn.createStatement().execute("DELETE FROM PS_PRICE");
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	@Test
	public void persistsObjectsByState() throws Exception {
		ItemDTO item = new ItemDTO(1, "pen");
		// setNew marks the DTO for insert; persistObject then clears the flag, which isNew
		// confirms.
		item.setNew();
		PersistenceService.persistObject(item, conn);
		assertFalse(item.isNew());
		ItemDTO other = new ItemDTO(2, "ink");
		PersistenceService.insertObject(other, conn);

		item.item_name = "red pen";
		// Naming the changed field marks the DTO modified, so persistObject updates the row and
		// clears the mark.
		item.setModified("item_name");
		PersistenceService.persistObject(item, conn);
		assertFalse(item.isModified());
		ItemDTO read = (ItemDTO) PersistenceService.getObject(new ItemDTO(1, null), conn);
		assertEquals("red pen", read.item_name);

		other.setDeleted();
		PersistenceService.persistObject(other, conn);
		// With other deleted, only item 1 remains, and it carries the updated name.
		ArrayList all = PersistenceService.getObjects(new ItemDTO(), null, null, "item_id", new ArrayList(), conn);
		assertEquals(1, all.size());
		assertEquals("red pen", ((ItemDTO) all.get(0)).item_name);

		// Only item 1 is left, so the next item_id is 1 plus one, 2.
		assertEquals(2, PersistenceService.getNextValue("item_id", "PS_ITEM", null, conn));

		// a failed insert through a named connection gives the connection back
		PoolableConnectionFactory factory = new PoolableConnectionFactory(new DriverManagerConnectionFactory(
				"jdbc:oracle:thin:@TRX.it.dbhost.example:1521:TRX", "trx", "trx"), null);
		// The pool is registered as trx so the trx_pool name used next is expected to reach it;
		// after the duplicate key fails, 0 active connections means none is held.
		GenericObjectPool<PoolableConnection> pool = new GenericObjectPool<PoolableConnection>(factory);
		factory.setPool(pool);
		new PoolingDriver().registerPool("trx", pool);
		try {
			PersistenceService.insertObject(new ItemDTO(1, "again"), "tester", "trx_pool");
			fail("the key is taken");
		} catch (PersistenceException e) {
		}
		assertEquals(0, pool.getNumActive());
		int next = PersistenceService.getNextValue("FORM_SEQ", conn);
		assertEquals(next + 1, PersistenceService.getNextValue("FORM_SEQ", conn));
	}

	/**
	 * Unwraps the price from a temporal result, which the service returns typed as the base class.
	 */
	private static Integer price(TemporalPersistentObject tpo) {
		return ((PriceDTO) tpo).price;
	}

	@Test
	public void keepsEffectiveDatedVersions() throws Exception {
		PriceDTO price = new PriceDTO(1, new Integer(100));
		// The first version starts a second in the past. The 1100 ms sleeps place between strictly
		// after it and before the raise, even if the DATE columns keep whole seconds only.
		price.start_date = new Timestamp(System.currentTimeMillis() - 1000);
		price.setNew();
		PersistenceService.persistObject(price, conn);
		Thread.sleep(1100);
		Timestamp between = new Timestamp(System.currentTimeMillis());
		Thread.sleep(1100);
		PriceDTO raise = new PriceDTO(1, new Integer(120));
		// setNewTemporal adds a new version. The checks below expect the earlier price to stop
		// being current but still be found at the time between.
		raise.setNewTemporal();
		PersistenceService.persistObject(raise, conn);

		assertEquals(new Integer(120), price(PersistenceService.getTemporalObject(new PriceDTO(1, null), conn)));
		assertEquals(new Integer(100), price(PersistenceService.getTemporalObject(new PriceDTO(1, null), between, conn)));
		// the latest version that is no longer current
		assertEquals(new Integer(100), price(PersistenceService.getLatestNonCurrentTemporalObject(new PriceDTO(1, null), conn)));
		// getAllTemporalObjects returns both versions, current or not.
		assertEquals(2, PersistenceService.getAllTemporalObjects(new PriceDTO(), null, null, null, new ArrayList(), conn).size());

		Thread.sleep(1100);
		PriceDTO end = (PriceDTO) PersistenceService.getTemporalObject(new PriceDTO(1, null), conn);
		// Ending the current version leaves no current rows, so getTemporalObjects finds none.
		end.setEffectiveEnded();
		PersistenceService.persistObject(end, conn);
		assertEquals(0, PersistenceService.getTemporalObjects(new PriceDTO(), null, null, null, new ArrayList(), conn).size());
	}
}
