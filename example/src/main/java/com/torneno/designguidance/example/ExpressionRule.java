// The example host's expression rule bean: a design object kind added the way a platform module adds one (stands in for the platform's).
package com.torneno.designguidance.example;

import java.util.List;
import java.util.Map;

/**
 * An expression rule (Type.CONTENT_FREEFORM_RULE) as the host replicates it; roleMap maps a role
 * (administrator, editor, viewer) to user names.
 */
public record ExpressionRule(Long typeId, Long id, String uuid, String name, Long modifierId, String definition,
                             Map<String, List<String>> roleMap) {
}
