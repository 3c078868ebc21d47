/*
 * Tests replication bookkeeping in DesignGuidanceSink: locking, heartbeats, unlocking, up-to-date
 * times and synchronous transaction ids. One context is shared by the class, so each test uses its
 * own source keys ("lock", "stale", "old1", "old2", "31", "32"). A lock is taken with
 * lockForReplication, and replicated copies the returned state's key, sequence number and holder
 * into the state that is passed to unlockForReplication. The sink decides from that returned state
 * whether the unlock is current.
 */
package com.torneno.designguidance.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appian.dl.replicator.ReplicationAction;
import com.appian.dl.replicator.ReplicationInProgressException;
import com.appian.dl.replicator.ReplicationState;
import com.torneno.designguidance.DesignGuidanceSink;
import com.google.common.base.Optional;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Replication bookkeeping through the sink, as the host's replicator calls it. */
class ReplicationSinkTest {
  /**
   * Lock timeout in milliseconds; a timeout of 0 lets the next locker treat any existing holder as
   * stale.
   */
  private static final long MINUTE = 60_000;
  private static AnnotationConfigApplicationContext context;
  private static DesignGuidanceSink sink;

  @BeforeAll
  static void start() {
    context = ExampleHost.createContext();
    sink = context.getBean(DesignGuidanceSink.class);
  }

  @AfterAll
  static void stop() {
    context.close();
  }

  /** The state as the replicator hands it back on unlock: up to date as of the given time and txn id. */
  private static ReplicationState replicated(ReplicationState state, long upToDateAsOf, Long latestTxnId) {
    // Keeps the sequence number and holder of the given state, so an unlock from an older state
    // can be recognised as outdated.
    return ReplicationState.builder().sourceKey(state.getSourceKey()).seqNo(state.getSeqNo()).primaryTerm(-1L)
        .upToDateAsOf(new Timestamp(upToDateAsOf)).latestReplicatedTxnId(latestTxnId)
        .replicatingServer(state.getReplicatingServer()).replicatingServerHeartbeat(state.getReplicatingServerHeartbeat()).build();
  }

  @Test
  void lockRunsBulkLoadThenIncrementalAndUnlockKeepsProgress() throws Exception {
    Set<String> keys = Set.of("lock");
    // A source the sink has never seen has no current action.
    assertEquals(Map.of("lock", Optional.absent()), sink.getCurrentReplicationAction(keys));
    ReplicationState empty = sink.getReplicationState("lock");
    assertNull(empty.getUpToDateAsOf());

    ReplicationState locked = sink.lockForReplication("lock", "s1", MINUTE);
    assertEquals("s1", locked.getReplicatingServer());
    assertNotNull(locked.getReplicatingServerHeartbeat());
    // A source that has never been up to date is locked for a bulk load.
    assertEquals(Map.of("lock", Optional.of(ReplicationAction.BULK_LOAD)), sink.getCurrentReplicationAction(keys));

    // another server is refused while the holder's heartbeat is fresh, and learns who holds it
    ReplicationInProgressException refused = assertThrows(ReplicationInProgressException.class,
        () -> sink.lockForReplication("lock", "s2", MINUTE));
    // The exception text embeds the holder's state, so it names the server s1.
    assertTrue(refused.getMessage().contains("replicatingServer=s1"), refused.getMessage());

    ReplicationState beat = sink.replicationHeartbeat(locked);
    assertEquals("s1", beat.getReplicatingServer());
    // Checked as not-before instead of after, because both calls may fall within the same clock
    // tick.
    assertFalse(beat.getReplicatingServerHeartbeat().before(locked.getReplicatingServerHeartbeat()));

    // Unlocking releases the holder but keeps the given time and txn id.
    ReplicationState unlocked = sink.unlockForReplication(replicated(beat, 1000, 7L));
    assertNull(unlocked.getReplicatingServer());
    assertEquals(7L, unlocked.getLatestReplicatedTxnId());
    assertEquals(Map.of("lock", Optional.of(new Timestamp(1000))), sink.getUpToDateAsOf(keys));
    assertEquals(Map.of("lock", Optional.absent()), sink.getCurrentReplicationAction(keys));

    sink.lockForReplication("lock", "s2", MINUTE);
    // Once a source has an up-to-date time, the next lock is for incremental updates.
    assertEquals(Map.of("lock", Optional.of(ReplicationAction.INCREMENTAL_UPDATE)), sink.getCurrentReplicationAction(keys));
  }

  @Test
  void staleLockIsTakenOverAndTheOldHolderCannotUnlock() throws Exception {
    ReplicationState first = sink.lockForReplication("stale", "s1", MINUTE);
    // With timeout 0 the heartbeat of s1 counts as stale, so s2 takes the lock without an
    // exception.
    ReplicationState taken = sink.lockForReplication("stale", "s2", 0);
    assertEquals("s2", taken.getReplicatingServer());

    // the first holder's state is outdated: its unlock must not release the new holder's lock
    assertThrows(RuntimeException.class, () -> sink.unlockForReplication(replicated(first, 1000, null)));
    assertEquals("s2", sink.getReplicationState("stale").getReplicatingServer());
  }

  @Test
  void oldestUpToDateIsAbsentUntilEverySourceIsUpToDate() throws Exception {
    sink.unlockForReplication(replicated(sink.lockForReplication("old1", "s1", MINUTE), 5000, null));
    Set<String> keys = Set.of("old1", "old2");
    // old2 has no up-to-date time yet, so no oldest time exists.
    assertEquals(Optional.absent(), sink.getOldestUpToDateAsOf(keys));
    sink.unlockForReplication(replicated(sink.lockForReplication("old2", "s1", MINUTE), 3000, null));
    // The older of the two times, 5000 and 3000, is 3000.
    assertEquals(Optional.of(new Timestamp(3000)), sink.getOldestUpToDateAsOf(keys));
  }

  @Test
  void synchronousTxnIdsAreKeptUntilReplicatedAndClearedWithTheirSource() throws Exception {
    // Source keys here are type ids written as strings, which is what lets clearSourceForTypes(31)
    // reach "31".
    sink.appendSynchronousReplicationTxnIds(Map.of("31", Set.of(4L, 5L, 6L), "32", Set.of(1L)));
    // Only ids above 4 are returned; they are sorted because the sink's order is not relied on.
    assertEquals(List.of(5L, 6L), sorted(sink.getSynchronousReplicationTxnIds("31", 4)));

    // unlocking with latest txn 5 drops the ids up to 5, the later one stays
    ReplicationState state = sink.lockForReplication("31", "s1", MINUTE);
    sink.unlockForReplication(replicated(state, 1000, 5L));
    // The unlock with latest txn 5 removed 4 and 5; 6 is newer and stays.
    assertEquals(List.of(6L), sink.getSynchronousReplicationTxnIds("31", 0));

    // clearing type 31 forgets its state and ids, so it loads anew; type 32 is untouched
    assertTrue(sink.clearSourceForTypes(Set.of(31L)));
    assertEquals(List.of(), sink.getSynchronousReplicationTxnIds("31", 0));
    assertNull(sink.getReplicationState("31").getUpToDateAsOf());
    assertEquals(List.of(1L), sink.getSynchronousReplicationTxnIds("32", 0));
  }

  private static List<Long> sorted(List<Long> ids) {
    return ids.stream().sorted().toList();
  }
}
