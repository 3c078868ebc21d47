// The example host: a short program standing in for the platform that loads the design guidance module and drives it from typed commands.
package com.torneno.designguidance.example;

import com.appian.dl.replicator.Persister;
import com.appian.dl.replicator.ReplicationAction;
import com.appian.dl.replicator.ReplicationInProgressException;
import com.appian.dl.replicator.ReplicationState;
import com.appian.dl.replicator.TxnIdAndTypedRef;
import com.appian.dl.replicator.TxnIdAndValue;
import com.appian.dl.repo.TypedRefImpl;
import com.torneno.common.persistence.PersistenceSpringConfig;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.catalog.Catalog;
import com.torneno.core.expr.eval.Evaluator;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.designguidance.DesignGuidanceModulePersistenceSpringConfig;
import com.torneno.designguidance.DesignGuidanceFunctionSpringConfig;
import com.torneno.designguidance.DesignGuidanceSink;
import com.torneno.designguidance.DesignGuidanceSpringConfig;
import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfoResult;
import com.torneno.designguidance.entities.TypeIdAndUuidPair;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactory;
import com.torneno.designguidance.evaluation.DesignGuidanceEvaluationSpringConfig;
import com.torneno.designguidance.expression.DesignGuidanceExpressionSpringConfig;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsWriter;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.services.objects.InMemoryObjectService;
import com.torneno.services.objects.ObjectService;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.PagingInfo;
import com.torneno.type.cdt.SortInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * The example host. API for tests:
 * <ul>
 * <li>{@link #createContext()}: a started Spring context of the module's five configs and
 * {@link ExampleHostSpringConfig}, on a fresh in-memory H2 database (the catalog, catalog.txt, is loaded once
 * per JVM); settings such as designguidance.sink.enabled=false come from system properties.</li>
 * <li>{@code new ExampleHost(context).execute(line)}: runs one command line and returns what it prints.</li>
 * <li>{@link #run(Reader, PrintStream)}: the command loop (prompt "dg> ", one command a line, until the end of
 * input or "quit"); {@link #main} runs it on standard input and output.</li>
 * </ul>
 * Commands: eval EXPRESSION; dismissed LIST; react KEY(ARGUMENTS); replicate RECORD; replicate-bulk RECORD;
 * delete TYPE_ID UUID; objects DICTIONARY; stats; user NAME. An error prints "error: " and its message.
 */
public class ExampleHost {
  /**
   * Printed before each command is read.
   */
  public static final String PROMPT = "dg> ";
  /**
   * The server name under which this host locks sources for replication.
   */
  static final String SERVER_ID = "example-host";
  /**
   * Another server's lock blocks this host until its heartbeat is 60000 ms old.
   */
  static final long MAX_MILLIS_SINCE_HEARTBEAT = 60_000;
  /**
   * Gives each context its own in-memory database name.
   */
  private static final AtomicInteger DATABASES = new AtomicInteger();
  /**
   * Read and written only inside the synchronized loadCatalog.
   */
  private static boolean catalogLoaded;

  private final ApplicationContext context;
  private final Evaluator evaluator;
  private final DesignGuidanceSink sink;
  private final InMemoryObjectService objectService;
  /**
   * Transaction ids for replicate and delete come from one counter, starting at 1, so they
   * increase across both commands for the life of this host.
   */
  private final AtomicLong txnIds = new AtomicLong();

  public ExampleHost(ApplicationContext context) {
    this.context = context;
    // The beans are looked up once; the context must contain an InMemoryObjectService bean, or
    // construction fails.
    this.evaluator = context.getBean(Evaluator.class);
    this.sink = context.getBean(DesignGuidanceSink.class);
    this.objectService = context.getBean(InMemoryObjectService.class);
  }

  public static void main(String[] args) {
    // Raises the root log level to WARNING so routine log lines do not mix with the command
    // output.
    java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING);
    // The context is closed when the command loop ends.
    try (AnnotationConfigApplicationContext context = createContext()) {
      new ExampleHost(context).run(new InputStreamReader(System.in, StandardCharsets.UTF_8), System.out);
    }
  }

  public static AnnotationConfigApplicationContext createContext() {
    loadCatalog();
    AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    // The URL source is added first so it wins over other property sources, and the counter gives
    // each context a fresh database.
    context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("exampleHost", Map.of(
        PersistenceSpringConfig.DB_URL_PROPERTY, "jdbc:h2:mem:dg" + DATABASES.incrementAndGet() + ";MODE=MariaDB;DB_CLOSE_DELAY=-1")));
    context.register(DesignGuidanceModulePersistenceSpringConfig.class, DesignGuidanceSpringConfig.class,
        DesignGuidanceEvaluationSpringConfig.class, DesignGuidanceExpressionSpringConfig.class,
        DesignGuidanceFunctionSpringConfig.class, ExampleHostSpringConfig.class);
    context.refresh();
    return context;
  }

  /**
   * Synchronized with a flag so the catalog loads at most once per JVM. The flag is set only after
   * a successful load, so a failed load is tried again on the next call.
   */
  private static synchronized void loadCatalog() {
    if (!catalogLoaded) {
      try (InputStream in = ExampleHost.class.getResourceAsStream("/catalog.txt")) {
        Catalog.load(in);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      catalogLoaded = true;
    }
  }

  /** Reads commands until the end of input or "quit", printing a prompt before each and its output after; "#" lines are skipped. */
  public void run(Reader in, PrintStream out) {
    BufferedReader reader = new BufferedReader(in);
    try {
      // The prompt is printed once before the first read and again after each command.
      out.print(PROMPT);
      out.flush();
      for (String line = reader.readLine(); line != null && !line.trim().equals("quit"); line = reader.readLine()) {
        // Lines starting with "#" produce no output and no new prompt. The "quit" test trims the
        // line, but this one does not, so a "#" after leading spaces is run as a command.
        if (line.startsWith("#")) {
          continue;
        }
        String output = execute(line);
        if (!output.isEmpty()) {
          out.println(output);
        }
        out.print(PROMPT);
        out.flush();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    // Ends the line left open by the last prompt.
    out.println();
  }

  /** Runs one command line and returns its output; an error gives "error: " and its message. */
  public String execute(String line) {
    // Splits at the first run of whitespace only, so the argument keeps its inner spaces: "delete
    // 5 abc" gives "delete" and "5 abc". A blank line gives an empty command, which returns empty
    // output.
    String[] parts = line.trim().split("\\s+", 2);
    String argument = parts.length > 1 ? parts[1] : "";
    try {
      switch (parts[0]) {
        case "":
          return "";
        case "eval":
          return show(evaluator.eval(argument));
        case "dismissed":
          Value keys = evaluator.eval(argument);
          // The evaluated keys are stored in the evaluator's state under dismissedGuidanceKeys,
          // where later evaluations can read them.
          evaluator.setEvalState("dismissedGuidanceKeys", keys);
          return "dismissed keys: " + keys;
        case "react":
          Value result = evaluator.react(argument);
          // A null result prints "done".
          return Value.isNull(result) ? "done" : show(result);
        case "replicate":
          return replicate(argument, ReplicationAction.SYNCHRONOUS_UPDATE);
        case "replicate-bulk":
          return replicate(argument, ReplicationAction.BULK_LOAD);
        case "delete":
          String[] typeAndUuid = argument.split("\\s+");
          // Fewer than two words, or a type id that is not a number, throws; the catch below turns
          // that into an error line.
          return delete(Long.valueOf(typeAndUuid[0]), typeAndUuid[1]);
        case "objects":
          // No argument passes null, so every listing setting takes its default.
          return objects(argument.isEmpty() ? null : evaluator.eval(argument));
        case "stats":
          context.getBean(DesignGuidanceMetricsWriter.class).writeMetrics();
          return "monitoring rows written";
        case "user":
          context.getBean(ServiceContextProvider.class).setCurrentUser(argument);
          return "current user: " + argument;
        default:
          return "error: unknown command " + parts[0]
              + " (eval, dismissed, react, replicate, replicate-bulk, delete, objects, stats, user, quit)";
      }
    } catch (Exception e) {
      // An exception without a message prints its class name instead, for example "error:
      // NullPointerException".
      return "error: " + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
    }
  }

  /** A list one item a line, any other value as its display text. */
  private static String show(Value value) {
    // Only a non-null, non-empty list is split into lines, each item wrapped again as the list's
    // element type to be printed; an empty or null list prints as one value.
    if (value.getType().isListType() && !Value.isNull(value) && !Value.isEmptyList(value)) {
      return Arrays.stream((Object[]) value.getValue()).map(item -> value.getType().getElementType().valueOf(item).toString())
          .collect(Collectors.joining("\n"));
    }
    return value.toString();
  }

  /** Registers the rule with the design-object service, then replicates it: lock, upsert, txn id, unlock. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private String replicate(String record, ReplicationAction action) throws ReplicationInProgressException {
    // The record is evaluated and converted to a rule. Its role map, role to users, is turned into
    // user to role, so a user listed under several roles keeps the last one put.
    ExpressionRule rule = context.getBean(ExpressionRuleDtoConverter.class).getBeanFromDto(evaluator.eval(record));
    Map<String, String> userRoles = new HashMap<>();
    rule.roleMap().forEach((role, users) -> users.forEach(user -> userRoles.put(user, role)));
    // The object is registered before the sink check, so the object service knows it even when the
    // sink is disabled.
    objectService.register(rule.uuid(), rule.typeId(),
        new ObjectService.DesignObject(rule.name(), rule.modifierId(), System.currentTimeMillis()), userRoles);
    if (!sink.isEnabled()) {
      return "design guidance sink is disabled";
    }
    // The source key is the type id in decimal text, the same form clearSourceForType uses.
    String sourceKey = String.valueOf(rule.typeId());
    // Throws ReplicationInProgressException while another server holds a fresh lock; then no
    // transaction id is used.
    ReplicationState state = sink.lockForReplication(sourceKey, SERVER_ID, MAX_MILLIS_SINCE_HEARTBEAT);
    long txnId = txnIds.incrementAndGet();
    List<String> output = new ArrayList<>();
    // Each persister receives the single rule under this transaction id and adds one output line.
    for (Persister persister : sink.getPersisters()) {
      output.add("upsert: " + persister.upsert(List.of(new TxnIdAndValue<>(txnId, rule)), action));
    }
    // A synchronous update keeps the latest replicated id from the lock and records this id as
    // synchronous; a bulk load makes this id the latest one instead.
    Long latest = state.getLatestReplicatedTxnId();
    if (action == ReplicationAction.SYNCHRONOUS_UPDATE) {
      sink.appendSynchronousReplicationTxnIds(Map.of(sourceKey, Set.of(txnId)));
    } else {
      latest = txnId;
    }
    output.add(unlock(state, latest));
    // Lists the synchronous ids recorded for the key since id 0, after the unlock has run.
    output.add("synchronous txn ids: " + sink.getSynchronousReplicationTxnIds(sourceKey, 0));
    return String.join("\n", output);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private String delete(Long typeId, String uuid) throws ReplicationInProgressException {
    if (!sink.isEnabled()) {
      return "design guidance sink is disabled";
    }
    ReplicationState state = sink.lockForReplication(String.valueOf(typeId), SERVER_ID, MAX_MILLIS_SINCE_HEARTBEAT);
    long txnId = txnIds.incrementAndGet();
    for (Persister persister : sink.getPersisters()) {
      // Each persister deletes the object by type id and uuid under this transaction id, as an
      // incremental update.
      persister.delete(List.of(new TxnIdAndTypedRef<>(txnId, new TypedRefImpl<>(typeId, null, uuid))), ReplicationAction.INCREMENTAL_UPDATE);
    }
    // A delete always passes its own transaction id to the unlock as the latest replicated one.
    return "deleted " + typeId + " " + uuid + "\n" + unlock(state, txnId);
  }

  private String unlock(ReplicationState state, Long latestReplicatedTxnId) {
    // Builds the state handed to the unlock from the locked state's key, sequence number, server
    // and heartbeat, with the current time as its up-to-date time and the given id as the latest
    // replicated one.
    return "replication state: " + sink.unlockForReplication(ReplicationState.builder()
        .sourceKey(state.getSourceKey())
        .seqNo(state.getSeqNo())
        .upToDateAsOf(new Timestamp(System.currentTimeMillis()))
        .latestReplicatedTxnId(latestReplicatedTxnId)
        .replicatingServer(state.getReplicatingServer())
        .replicatingServerHeartbeat(state.getReplicatingServerHeartbeat())
        .build());
  }

  /**
   * The object-info listing. Dictionary fields, all optional: search (text), typeIds, keys, modifierIds (lists),
   * includeDismissed (boolean), packageObjects (list of {typeId, uuid}: only these), sort (a field, e.g.
   * numOfRecommendations or priority), ascending (boolean), start (1-based), batchSize.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private String objects(Value criteriaValue) {
    // No argument, or an empty list, gives an empty dictionary, so every field below takes its
    // default.
    Dictionary criteria = criteriaValue == null || Value.isEmptyList(criteriaValue) ? new Dictionary(Map.of())
        : (Dictionary) Type.DICTIONARY.cast(criteriaValue, null).getValue();
    DesignGuidanceService service = context.getBean(DesignGuidanceService.class);
    DesignGuidanceBuilderFactory factory = service.getDesignGuidanceBuilderFactory();
    Set<TypeIdAndUuidPair> packageObjects = new HashSet<>();
    Value packageValue = criteria.getValue("packageObjects");
    if (packageValue != null) {
      // Each package item must be a dictionary with typeId and uuid; a missing field fails the
      // command.
      for (Object item : (Object[]) Type.LIST_OF_VARIANT.cast(packageValue, null).getValue()) {
        Dictionary pair = (Dictionary) Type.DICTIONARY.valueOf(item).getValue();
        packageObjects.add(factory.createTypeIdAndUuidPairBuilder()
            .objectTypeId(pair.getValue("typeId").longValue()).objectUuid(pair.getValue("uuid").toString()).build());
      }
    }
    Value sort = criteria.getValue("sort");
    // An absent field gives an empty array, so the conversions below need no null check.
    Integer[] typeIds = (Integer[]) list(criteria, "typeIds", Type.LIST_OF_INTEGER);
    // An object stays on the page only if the object service lets the current user view it; the
    // user command changes that user.
    Function<List<DesignGuidanceObjectInfo>, List<DesignGuidanceObjectInfo>> accessible = infos -> infos.stream()
        .filter(info -> objectService.canView(info.getObjectUuid(), info.getObjectTypeId())).collect(Collectors.toList());
    Integer[] modifierIds = (Integer[]) list(criteria, "modifierIds", Type.LIST_OF_INTEGER);
    Value search = criteria.getValue("search");
    DesignGuidanceObjectInfoResult<?> page = service.getDesignGuidanceObjectInfo(
        factory.createObjectInfoQueryCriteriaBuilder()
            .withObjectNameSearchValue(search == null ? null : search.toString())
            .withSelectedTypeIds(Arrays.stream(typeIds).map(Long::valueOf).toArray(Long[]::new))
            .withSelectedRecommendationKeys((String[]) list(criteria, "keys", Type.LIST_OF_STRING))
            .withModifierIds(Arrays.stream(modifierIds).map(Long::valueOf).collect(Collectors.toSet()))
            .withIncludedDismissed(flag(criteria, "includeDismissed", false))
            .withObjectsInPackage(packageObjects)
            .withOnlyShowObjectsInPackage(packageValue != null)
            .withSortInfoList(sort == null ? new ArrayList<>() : new ArrayList<>(List.of(new SortInfo(sort.toString(), flag(criteria, "ascending", true)))))
            .build(),
        accessible,
        new PagingInfo((int) number(criteria, "start", 1), (int) number(criteria, "batchSize", 10)));
    List<String> lines = new ArrayList<>();
    // The page start index counts from 0, so 1 is added: a start of 7 with batches of 2 over three
    // objects prints "page from 2".
    lines.add("objects: " + page.getTotalAccessibleSize() + ", page from " + (page.getPageStartIndex() + 1));
    for (DesignGuidanceObjectInfo<?> info : page.getCurrentPageObjects()) {
      lines.add(info.getObjectName() + " (type " + info.getObjectTypeId() + ", uuid " + info.getObjectUuid() + ", modifier "
          + info.getModifier() + "): " + info.getDesignGuidances().stream().map(DesignGuidance::getDesignGuidanceKey).sorted()
          .collect(Collectors.toList()));
    }
    return String.join("\n", lines);
  }

  private static Object list(Dictionary criteria, String name, Type listType) {
    Value value = criteria.getValue(name);
    // An absent field gives an empty list of the requested type; a present one is cast to that
    // type, and a failed cast fails the command.
    return (value == null ? listType.valueOf(List.of()) : listType.cast(value, null)).getValue();
  }

  private static boolean flag(Dictionary criteria, String name, boolean fallback) {
    Value value = criteria.getValue(name);
    // A missing field gives the fallback; a present one is read as a boolean.
    return value == null ? fallback : value.booleanValue();
  }

  private static long number(Dictionary criteria, String name, long fallback) {
    Value value = criteria.getValue(name);
    // A missing field gives the fallback; a present one is read as a long.
    return value == null ? fallback : value.longValue();
  }
}
