package com.torneno.designguidance.evaluation;

import java.util.List;

/**
 * Evaluates design guidance for subjects of type T. Only the DTO entry point returns a summary
 * that also carries an error status; the Java Bean and security entry points return bare result
 * lists. computeDesignGuidanceSecurity takes the role map first, then the object id, then the
 * object type id. Those last two are both Long, so passing them in swapped order still compiles.
 */
public interface DesignGuidanceEvaluator<T> {

    /**
     * Computes and returns the triggered Design Guidance for a {@link DtoObject}.
     * See {@link #computeDesignGuidanceForJavaBean(Long, Object)} for more details on the process and its impact.
     *
     * @param typeId The type id of the object to compute the triggered design guidance for.
     * @param dto The {@link DtoObject} to compute the triggered design guidance for.
     * @return A {@link DesignGuidanceResultSummary} containing a {@link List} of {@link DesignGuidanceResult},
     * one for each {@link DesignGuidance} stored in the DB against the {@link DtoObject},
     * and a summary status indicating if any exceptions occurred during the evaluation.
     */
    @SuppressWarnings("unchecked")
    DesignGuidanceResultSummary computeDesignGuidanceForDto(final Long typeId, T dto);

    /**
     * Computes and returns the triggered Design Guidance for a Java Bean.
     * This will retrieve the relevant Design Guidance from the DB, and perform all the checks for any found.
     *
     * @param typeId The type id of the Java Bean to compute the triggered design guidance for.
     * @param javaBean The Java Bean to compute the triggered design guidance for.
     * @return A {@link List} of {@link DesignGuidanceResult},
     * one for each {@link DesignGuidance} stored in the DB against the java bean.
     */
    @SuppressWarnings("unchecked")
        List<DesignGuidanceResult> computeDesignGuidanceForJavaBean(final Long typeId, Object javaBean);

    /**
     * Computes and returns the triggered Design Guidance for Security for a Java Bean.
     * This will retrieve the relevant Design Guidance from the DB, and perform all the checks for any found.
     *
     * @param roleMap The role map of the object to compute the triggered security design guidance for.
     * @param objectId The id of the object to compute the triggered security design guidance for.
     * @param objectTypeId The type id of that object.
     * @return A {@link List} of {@link DesignGuidanceResult}, one for each {@link DesignGuidance} stored in the DB against the java bean.
     */
    List<DesignGuidanceResult> computeDesignGuidanceSecurity(Object roleMap, Long objectId, Long objectTypeId);
}
