/*
 * Checks that MessageQueueManager routes producer and consumer calls to the queue classes
 * configured for the tests and sends other topics to a default queue. It also checks that messages
 * are backed up in batches to dated files and that flush settings are read. The queue classes here
 * log every hook call into the shared CALLS list, and each test inspects that list. reset clears
 * CALLS, the default queue and the manager's two record lists before every test. The multi-thread
 * test relies on CALLS being a synchronized list.
 */
package com.ai.ipu.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * 通过MessageQueueManager使用test/resources/mq-action.xml中配置的队列类.
 * 数据备份的系统属性在pom.xml的surefire配置中设置.
 */
public class MessageQueueManagerTest {

	/** 每次调用记为 [实例, 方法, topic, message]. */
	static final List<List<Object>> CALLS = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Logs each call with the queue itself as the first element, so tests can compare instances.
	 * producer0 throws for messages starting with "bad", which drives the failure and error-backup
	 * paths.
	 */
	public static class RecordingQueue extends AbstractMessageQueue {
		@Override
		protected void producer0(String topic, String message) throws Exception {
			CALLS.add(Arrays.asList(this, "producer0", topic, message));
			if (message.startsWith("bad")) {
				throw new IllegalStateException(message);
			}
		}

		@Override
		protected void consumer0(String topic, String message) {
			CALLS.add(Arrays.asList(this, "consumer0", topic, message));
		}

		/**
		 * Passes one fixed message, "pulled", per call. That is why consumer tests expect exactly
		 * one consumer0 entry and why the data file gains a "pulled" line.
		 */
		@Override
		public void consumer(String mqName) {
			consumer(mqName, "pulled");
		}

		@Override
		public void producerFailed(String topic, String message, Exception e) {
			CALLS.add(Arrays.asList(this, "producerFailed", topic, e.getMessage()));
		}
	}

	/**
	 * Fails in producer itself, before any producer0 call, so the test can check that the
	 * exception is still handed to producerFailed.
	 */
	public static class ThrowingQueue extends DefaultMessageQueue {
		@Override
		public void producer(String topic, String message) {
			throw new IllegalStateException("down");
		}

		@Override
		public void producerFailed(String topic, String message, Exception e) {
			CALLS.add(Arrays.asList(this, "producerFailed", topic, e.getMessage()));
		}
	}

	@Before
	public void reset() {
		CALLS.clear();
		// Drops a default queue set by an earlier test so it cannot receive unconfigured topics
		// here.
		MessageQueueManager.setDefaultMessageQueue(null);
		// The backup tests count these lists together with the files, so leftovers would skew the
		// totals.
		MessageQueueManager.recordList.clear();
		MessageQueueManager.recordErrorList.clear();
	}

	@Test
	public void configuredPrefixReachesItsClassWithOneInstance() {
		MessageQueueManager.producer("order-create", "a");
		MessageQueueManager.producer("order-pay-1", "b");
		// The bare "order" and longer topics starting with "order-" are all expected to reach one
		// shared instance, checked with assertSame.
		MessageQueueManager.producer("order", "c");

		assertEquals(3, CALLS.size());
		assertEquals(Arrays.asList("producer0", "order-create", "a"), CALLS.get(0).subList(1, 4));
		assertTrue(CALLS.get(0).get(0) instanceof RecordingQueue);
		assertSame(CALLS.get(0).get(0), CALLS.get(1).get(0));
		assertSame(CALLS.get(0).get(0), CALLS.get(2).get(0));
	}

	@Test
	public void unconfiguredTopicGoesToTheDefaultQueue() {
		RecordingQueue fallback = new RecordingQueue();
		MessageQueueManager.setDefaultMessageQueue(fallback);

		MessageQueueManager.producer("stock-in", "x");
		MessageQueueManager.producer(null, "y");
		// "orders-in" is expected to fall back like the null topic, so starting with the letters
		// "order" is not enough.
		MessageQueueManager.producer("orders-in", "z");

		assertEquals(Arrays.asList(
				Arrays.asList(fallback, "producer0", "stock-in", "x"),
				Arrays.asList(fallback, "producer0", null, "y"),
				Arrays.asList(fallback, "producer0", "orders-in", "z")), CALLS);
	}

	@Test
	public void consumerByNameReachesTheConfiguredClass() {
		MessageQueueManager.consumer("order-list");

		assertEquals(1, CALLS.size());
		assertTrue(CALLS.get(0).get(0) instanceof RecordingQueue);
		assertEquals(Arrays.asList("consumer0", "order-list", "pulled"), CALLS.get(0).subList(1, 4));
	}

	@Test
	public void messagesAreBackedUpInBatches() throws Exception {
		Path dataFile = backupFile("");
		Path errorFile = backupFile("error");
		Files.deleteIfExists(dataFile);
		Files.deleteIfExists(errorFile);

		// One message alone is expected to stay buffered, so neither file exists yet. Index 1 is
		// producerFailed because index 0 is the producer0 call.
		MessageQueueManager.producer("order-1", "bad1");
		assertFalse(Files.exists(dataFile));
		assertFalse(Files.exists(errorFile));
		assertEquals(Arrays.asList("producerFailed", "order-1", "bad1"), CALLS.get(1).subList(1, 4));

		// The second message completes a batch of two, so both appear together in the data file
		// and, being failures, in the error file.
		MessageQueueManager.producer("order-1", "bad2");
		assertEquals(Arrays.asList("bad1", "bad2"), Files.readAllLines(dataFile));
		assertEquals(Arrays.asList("bad1", "bad2"), Files.readAllLines(errorFile));

		MessageQueueManager.producer("order-1", "good");
		// "good" and the consumed "pulled" form the next batch of two for the data file only, so
		// the error file stays at two lines and recordList ends empty.
		MessageQueueManager.consumer("order-1");
		assertEquals(Arrays.asList("bad1", "bad2", "good", "pulled"), Files.readAllLines(dataFile));
		assertEquals(Arrays.asList("bad1", "bad2"), Files.readAllLines(errorFile));
		assertTrue(MessageQueueManager.recordList.isEmpty());
	}

	@Test
	public void messagesFromSeveralThreadsAreAllBackedUp() throws Exception {
		Files.deleteIfExists(backupFile(""));
		Files.deleteIfExists(backupFile("error"));
		List<Thread> threads = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			// A tag such as "-2-" makes every message unique across threads, so the HashSet sizes
			// below catch lost or doubled lines.
			String name = "-" + t + "-";
			threads.add(new Thread(() -> {
				for (int i = 0; i < 500; i++) {
					MessageQueueManager.producer("order-1", (i % 2 == 0 ? "bad" : "ok") + name + i);
				}
			}));
		}
		for (Thread thread : threads) {
			thread.start();
		}
		for (Thread thread : threads) {
			thread.join();
		}

		// Four threads of 500 calls give 2000 producer0 entries, plus 1000 producerFailed entries
		// for the even indexes that start with "bad".
		assertEquals(3000, CALLS.size());
		// Lines not yet flushed stay in recordList, so the file plus the list should hold all 2000
		// messages once each.
		List<String> backedUp = new ArrayList<>(Files.readAllLines(backupFile("")));
		backedUp.addAll(MessageQueueManager.recordList);
		assertEquals(2000, backedUp.size());
		assertEquals(2000, new HashSet<>(backedUp).size());
		List<String> failed = new ArrayList<>(Files.readAllLines(backupFile("error")));
		failed.addAll(MessageQueueManager.recordErrorList);
		assertEquals(1000, failed.size());
		assertEquals(1000, new HashSet<>(failed).size());
	}

	@Test
	public void producerFailureOfAConfiguredClassIsHandedBack() {
		MessageQueueManager.producer("pay-order", "p");

		assertEquals(1, CALLS.size());
		assertTrue(CALLS.get(0).get(0) instanceof ThrowingQueue);
		assertEquals(Arrays.asList("producerFailed", "pay-order", "down"), CALLS.get(0).subList(1, 4));
	}

	@Test
	public void isFlushDefaultsToTrue() throws Exception {
		// Going by the test name, true is the default; only "order" is expected to be false.
		assertFalse(MessageQueueActionConfig.isFlush("order"));
		assertTrue(MessageQueueActionConfig.isFlush("pay"));
		assertTrue(MessageQueueActionConfig.isFlush("stock"));
	}

	/**
	 * Builds base.data.file.path/yyyyMMdd/dataFile-yyyyMMddHH + suffix + ".txt" from the current
	 * time on each call, so it names the file for the hour the test runs in.
	 */
	private static Path backupFile(String suffix) {
		Date now = new Date();
		return Paths.get(System.getProperty("base.data.file.path"), new SimpleDateFormat("yyyyMMdd").format(now),
				"dataFile-" + new SimpleDateFormat("yyyyMMddHH").format(now) + suffix + ".txt");
	}
}
