/*
 * Records dismissals of design guidance for one object. It reads the object's uuid and type id
 * from the first guidance record. Each record becomes a DesignGuidance holding its key and
 * instance count. These, together with the set of keys to dismiss, are passed to the persistence
 * helper's handleDismissal.
 */
package com.torneno.designguidance.reactions;

import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactory;
import com.torneno.designguidance.persistence.DesignGuidancePersistenceHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class UpdateGuidanceDismissalCreateIfNotExistReaction implements ReactionFunction {

    private static final String DISMISS_GUIDANCE_CREATE_IF_NOT_EXIST_REACTION = "update_guidance_dismissal_create_if_not_exist";
    /**
     * Exactly two arguments are required: a list of guidance records and an array of guidance keys
     * to dismiss.
     */
    private static final int PARAMETER_NUMBER = 2;

    private final DesignGuidancePersistenceHelper designGuidancePersistenceHelper;
    private final DesignGuidanceBuilderFactory designGuidanceBuilderFactory;

    /**
     * Both collaborators are stored as given; the builder factory supplies a fresh builder for
     * each guidance record.
     */
    public UpdateGuidanceDismissalCreateIfNotExistReaction(DesignGuidanceBuilderFactory designGuidanceBuilderFactory, DesignGuidancePersistenceHelper designGuidancePersistenceHelper) {
        this.designGuidanceBuilderFactory = designGuidanceBuilderFactory;
        this.designGuidancePersistenceHelper = designGuidancePersistenceHelper;
    }

    @Override
    public String getKey() {
        return DISMISS_GUIDANCE_CREATE_IF_NOT_EXIST_REACTION;
    }

    @Override
    public Value activate(Value[] args) {
        ParameterCountException.check(args, PARAMETER_NUMBER, PARAMETER_NUMBER);

        // The first argument is cast to a variant list; each element must wrap a Record with
        // objectUuid, objectTypeId, designGuidanceKey and instanceCount.
        Variant[] guidanceList = (Variant[]) Type.LIST_OF_VARIANT.cast(args[0], null).getValue();
        // With no records there is no uuid or type to read, so the reaction returns early and
        // handleDismissal is never called.
        if(guidanceList.length == 0){
           return Type.NULL.valueOf(null);
        }

        // A set drops duplicate keys, so ["a","a","b"] becomes {a, b}.
        Set<String> guidanceKeysToDismiss = new HashSet<>(Arrays.asList((String[]) args[1].getValue()));

        // Only the first record supplies the uuid and type, so every record in the list is treated
        // as belonging to that one object.
        String objectUuid = (String) ((Record)guidanceList[0].getValue()).get("objectUuid");
        Integer typeIntegerId = (Integer) ((Record)guidanceList[0].getValue()).get("objectTypeId");
        // The integer id is widened to long for handleDismissal, so 42 becomes 42L.
        Long typeId = typeIntegerId.longValue();

        // No other record fields are copied; each DesignGuidance carries only its key and instance
        // count, in input order.
        List<DesignGuidance> designGuidances = Arrays.stream(guidanceList)
                .map(guidanceToDismiss -> designGuidanceBuilderFactory.createDesignGuidanceBuilder()
                        .designGuidanceKey((String) ((Record) guidanceToDismiss.getValue()).get("designGuidanceKey"))
                        .instanceCount((Integer) ((Record) guidanceToDismiss.getValue()).get("instanceCount"))
                        .build())
                .collect(Collectors.toList());

        designGuidancePersistenceHelper.handleDismissal(objectUuid, typeId, guidanceKeysToDismiss, designGuidances);
        // Returns a null value; the reaction's effect is the handleDismissal call.
        return Type.NULL.valueOf(null);
    }
}
