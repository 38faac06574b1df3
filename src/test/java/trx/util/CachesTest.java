/*
 * Runs one scenario against both CacheManager and BQueryCacheManager: entries are stored with a
 * group, read by key, by prefix and by group, spilled by the background check to numbered files in
 * a temporary folder, read back, updated, snapshotted and restored into a new manager. Each test
 * ends with one thread adding and removing keys while another reads, and passes only if neither
 * thread throws.
 */
package trx.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CachesTest {

	// the expiry check runs every 0.18 s; an entry not used for 0.036 s expires
	private static final double CHECK_HOURS = 0.00005;
	private static final double EXPIRE_HOURS = 0.00001;
	private static final String[] FRUIT = {"fruit"};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void waitForSpill() throws InterruptedException {
		// 600 ms spans more than three 0.18 s check intervals, so at least one check has run.
		Thread.sleep(600);
	}

	/** Runs both side by side; throws what either of them threw. */
	private static void concurrently(final Runnable writer, Runnable reader) throws Throwable {
		// A one-slot array lets the anonymous thread hand its failure back to the caller.
		final Throwable[] failure = new Throwable[1];
		Thread t = new Thread() {
			public void run() {
				try {
					writer.run();
				} catch (Throwable e) {
					failure[0] = e;
				}
			}
		};
		t.start();
		reader.run();
		// Joining before the check makes the writer's stored failure visible here.
		t.join();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	@Test
	public void cacheManagerKeepsSpillsAndSnapshots() throws Throwable {
		String dir = tmp.getRoot().getPath();
		CacheManager cache = new CacheManager(CHECK_HOURS, EXPIRE_HOURS, 0, dir);
		cache.putCachedObject("a", "apple", FRUIT);
		cache.putCachedObject("b", "banana", FRUIT);
		// The NoDups put leaves "a" as apple, as the next assertion shows.
		cache.putCachedObjectNoDups("a", "avocado", FRUIT);
		cache.putCachedObject("c1", "cherry", null, -1);
		assertEquals("apple", cache.getCachedObject("a"));
		assertEquals("[cherry]", cache.getCachedObjects("c").toString());
		// "c1" has no group, so the fruit group holds only "a" and "b".
		assertEquals(2, cache.getCachedObjectsbyGroup("fruit").size());
		cache.putCachedObject("n", null, null, -1);
		// A null value can be stored and reads back as null.
		assertNull(cache.getCachedObject("n"));

		waitForSpill();
		// After the wait, spill files appear under subdirectory 0.
		assertTrue(new File(dir, "0/0.dat").exists());
		assertTrue(new File(dir, "0/1.dat").exists());
		cache.removeCachedObject("a");
		cache.putCachedObject("c", "coconut", FRUIT);
		waitForSpill();
		// each spilled entry reads back its own value
		assertEquals("banana", cache.getCachedObject("b"));
		assertEquals("coconut", cache.getCachedObject("c"));
		assertNull(cache.getCachedObject("a"));
		cache.updateCachedObject("b", "blueberry");
		assertEquals("blueberry", cache.getCachedObject("b"));

		cache.serializeEntireCache("snapshot");
		// Built from the named snapshot in the same directory, the new manager returns the values
		// held at snapshot time, the updated "b" included.
		CacheManager restored = new CacheManager(-1, EXPIRE_HOURS, 0, dir, "snapshot");
		assertEquals("blueberry", restored.getCachedObject("b"));
		assertEquals("coconut", restored.getCachedObject("c"));
		assertEquals("cherry", restored.getCachedObject("c1"));

		// lookups while another thread adds and removes entries
		final CacheManager shared = new CacheManager(-1, EXPIRE_HOURS, 0, dir);
		concurrently(new Runnable() {
			public void run() {
				for (int i = 0; i < 20000; i++) {
					// Keys k0 to k49 churn: each pass puts k(i mod 50) and removes the key 25
					// ahead, e.g. i = 3 puts k3 and removes k28.
					shared.putCachedObject("k" + i % 50, "v", FRUIT);
					shared.removeCachedObject("k" + (i + 25) % 50);
				}
			}
		}, new Runnable() {
			public void run() {
				for (int i = 0; i < 20000; i++) {
					// Results are ignored; only an exception would fail the test.
					shared.getCachedObjects("k1");
					shared.getCachedObjectsbyGroup("fruit");
				}
			}
		});
	}

	@Test
	public void bqueryCacheManagerKeepsSpillsAndSnapshots() throws Throwable {
		String dir = tmp.getRoot().getPath();
		BQueryCacheManager cache = new BQueryCacheManager(CHECK_HOURS, EXPIRE_HOURS, 0, dir);
		cache.putCachedObject("a", "apple", FRUIT);
		cache.putCachedObject("b", "banana", FRUIT);
		cache.putCachedObjectNoDups("a", "avocado", FRUIT);
		cache.putCachedObject("c1", "cherry", null, -1);
		assertEquals("apple", cache.getCachedObject("a"));
		assertEquals("[cherry]", cache.getCachedObjects("c").toString());
		assertEquals(2, cache.getCachedObjectsbyGroup("fruit").size());
		cache.putCachedObject("n", null, null, -1);
		assertNull(cache.getCachedObject("n"));

		waitForSpill();
		assertTrue(new File(dir, "0/0.dat").exists());
		assertTrue(new File(dir, "0/1.dat").exists());
		cache.removeCachedObject("a");
		cache.putCachedObject("c", "coconut", FRUIT);
		waitForSpill();
		assertEquals("banana", cache.getCachedObject("b"));
		assertEquals("coconut", cache.getCachedObject("c"));
		assertNull(cache.getCachedObject("a"));
		cache.updateCachedObject("b", "blueberry");
		// A prefix lookup on "b" shows only the updated value.
		assertEquals("[blueberry]", cache.getCachedObjects("b").toString());

		cache.serializeEntireCache("snapshot");
		BQueryCacheManager restored = new BQueryCacheManager(-1, EXPIRE_HOURS, 0, dir, "snapshot");
		assertEquals("blueberry", restored.getCachedObject("b"));
		// The restored prefix lookup on "c" returns coconut before cherry.
		assertEquals("[coconut, cherry]", restored.getCachedObjects("c").toString());

		// lookups while another thread adds and removes entries
		final BQueryCacheManager shared = new BQueryCacheManager(-1, EXPIRE_HOURS, 0, dir);
		concurrently(new Runnable() {
			public void run() {
				for (int i = 0; i < 20000; i++) {
					shared.putCachedObject("k" + i % 50, "v", FRUIT);
					shared.removeCachedObject("k" + (i + 25) % 50);
				}
			}
		}, new Runnable() {
			public void run() {
				for (int i = 0; i < 20000; i++) {
					// Key and prefix lookups run against the churning keys.
					shared.getCachedObject("k1");
					shared.getCachedObjects("k1");
				}
			}
		});
	}
}
