/*
 * Reads an object uuid, a type id and an array of guidance keys from the reaction arguments and
 * hands the keys to the guidance service with the dismissed flag set. A failure in that service
 * call is logged with the keys and uuid, then rethrown; a null value is returned only when the
 * call succeeds.
 */
package com.torneno.designguidance.reactions;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Marks the given guidance keys as dismissed for one object.
 */
public class DismissGuidanceReaction implements ReactionFunction {

    private static final Logger LOG = Logger.getLogger(DismissGuidanceReaction.class);

    private static final String DISMISS_GUIDANCE_REACTION = "dismiss_guidance_reaction";
    private static final int ARGUMENTS_LENGTH = 3;
    private static final int UUID_IDX = 0;
    private static final int TYPE_IDX = 1;
    private static final int KEYS_IDX = 2;

    private final DesignGuidanceService designGuidanceService;

    public DismissGuidanceReaction(DesignGuidanceService designGuidanceService) {
        this.designGuidanceService = designGuidanceService;
    }

    @Override
    public String getKey() {
        return DISMISS_GUIDANCE_REACTION;
    }

    @Override
    public Value activate(Value[] args) {
        // Arguments are, in order, object uuid, type id and an array of guidance keys.
        Preconditions.checkArgument(args.length == ARGUMENTS_LENGTH);
        // These casts run before the try block, so a wrongly typed argument throws without the
        // error log below.
        String objectUuid = (String) args[UUID_IDX].getValue();
        Long typeId = args[TYPE_IDX].longValue();
        String[] designGuidanceKeys = (String[]) args[KEYS_IDX].getValue();
        try {
            // Duplicate keys collapse in the set. The final true sets the keys to dismissed.
            designGuidanceService.updateDismissed(objectUuid, typeId, new HashSet<>(Arrays.asList(designGuidanceKeys)),
                    true);
        } catch (Exception e) {
            // Arrays.toString prints the key values rather than the array's identity.
            LOG.error("Failed to dismiss guidance keys: " + Arrays.toString(designGuidanceKeys)
                    + " for objectUuid: " + objectUuid, e);
            // The same exception is rethrown, so callers still see the failure after it is logged.
            throw e;
        }
        return Type.NULL.valueOf(null);
    }
}
