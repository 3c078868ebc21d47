/*
 * Compares the design guidance stored for an object with the guidance carried in a DTO, and logs a
 * warning when they differ; it changes neither side. The persisted entries arrive as a list and
 * are rekeyed by designGuidanceKey into a dictionary. The DTO entries arrive as a dictionary, and
 * each record has messageParameters reset to an empty string list. This gives both sides the same
 * shape before one equality check.
 */
package com.torneno.designguidance.function;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.core.util.FluentRecord;
import com.torneno.core.util.FluentValueList;

import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

public class LogGuidanceDiffsOnLoadFunction extends Function {

    public static final Id FN_ID = new Id(Domain.SYS, "logGuidanceDiffsOnLoad");

    private static final Logger LOG = Logger.getLogger(LogGuidanceDiffsOnLoadFunction.class);

    /**
     * The minimum and maximum are both three, so check accepts exactly three arguments: the
     * persisted list, the DTO dictionary and the uuid, at the positions given by the index
     * constants.
     */
    private static final int MIN_PARAMETERS = 3;
    private static final int MAX_PARAMETERS = 3;
    private static final int PERSISTED_GUIDANCE_IDX = 0;
    private static final int DTO_GUIDANCE_IDX = 1;
    private static final int UUID_IDX = 2;


    @Override
    public Value eval(EvalPath evalPath, Value[] values, AppianScriptContext appianScriptContext) {
        check(values, MIN_PARAMETERS, MAX_PARAMETERS);

        // The uuid is used only in the log message, and it is cast straight to String, so the
        // third argument must hold a string.
        String uuid = (String) values[UUID_IDX].getValue();

        // Round-tripping the first argument through a typed value gives a list view whose elements
        // can be read by index.
        FluentValueList persistedGuidance = FluentValueList
                .createFromExisting(Value.fromTypedValue(values[PERSISTED_GUIDANCE_IDX].toTypedValue()));

        FluentImmutableDictionary persistedGuidanceDict = FluentImmutableDictionary.create();

        // Each persisted element is wrapped as a record only to read its designGuidanceKey; the
        // dictionary stores the unwrapped element, so an entry keyed k maps k to that whole
        // element.
        for (int i = 0; i < persistedGuidance.size(); i++) {
            persistedGuidanceDict.put(
                    FluentRecord.create(persistedGuidance.get(i)).get("designGuidanceKey").getValue().toString(),
                    persistedGuidance.get(i)
            );
        }

        ImmutableDictionary guidanceDictFromDto = (ImmutableDictionary) values[DTO_GUIDANCE_IDX].getValue();

        // Create the same structure as persistedGuidanceDict to compare equality using the same getters.
        // Set the messageParameters to the empty list since that is the default state and we don't want any differences from that.
        FluentImmutableDictionary dtoNoMessageParameters = FluentImmutableDictionary.create();

        for (Map.Entry<String, Value> entry : guidanceDictFromDto.entrySet()) {
            // The entry's own type is kept so that the edited record is rewrapped as a value of
            // that type rather than as a bare record.
            Type designGuidanceType = entry.getValue().getType();

            Record record = ((Record) entry.getValue().getValue())
                    .set("messageParameters", Type.LIST_OF_STRING_KEY.valueOf(new String[0]));

            dtoNoMessageParameters.put(entry.getKey(), designGuidanceType.valueOf(record));
        }

        // Whole dictionaries are compared, so a missing key, an extra key or any differing field
        // triggers the warning.
        if (!dtoNoMessageParameters.toImmutableDictionary().equals(persistedGuidanceDict.toImmutableDictionary())) {
            // Logs the raw DTO dictionary, not the normalized one, so logged DTO entries still
            // show their original messageParameters.
            LOG.warn("Warnings for uuid: " + uuid + " are different, warnings from persistence: "
                    + Arrays.toString(persistedGuidanceDict.toImmutableDictionary().entrySet().toArray())
                    + " warnings from DTO: "
                    + Arrays.toString(guidanceDictFromDto.entrySet().toArray()));
        }

        // Always returns a null value; the only effect is the possible log line.
        return Type.NULL.valueOf(null);
    }
}
