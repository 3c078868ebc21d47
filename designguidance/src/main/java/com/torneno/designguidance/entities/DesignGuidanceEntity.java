/*
 * Holds one guidance finding as a row with a database-generated id, linked to its object's info
 * row through a many-to-one join column. The metadata has two forms that are kept in step: the
 * expression text, which is persisted, and a transient Value that is parsed from that text the
 * first time it is read. Each metadata setter either clears the cached Value or sets both forms
 * together. Message parameters pass through StringArrayConverter into a single text column.
 * Severity exists only as the priority number, which the severity getter and setter translate in
 * both directions.
 */
package com.torneno.designguidance.entities;

import com.torneno.core.expr.eval.Evaluator;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.designguidance.persistence.DesignGuidancePersistenceConstants;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * One guidance finding on one design object. The metadata is stored as expression text and read
 * back into a Value on demand; the severity is stored as its priority value.
 */
@Entity
@Table(name = "dg_object")
public class DesignGuidanceEntity implements DesignGuidance<Value, DesignGuidanceObjectInfoEntity>, Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String objectUuid;
    private Long objectTypeId;
    private String designGuidanceKey;
    private String metaData;
    /**
     * The transient keyword makes Java serialization skip the parsed value. After deserialization,
     * the next getMetaDataValue call rebuilds it from metaData.
     */
    private transient Value metaDataValue;
    private boolean dismissed;
    private boolean deactivated;
    private boolean fromInitialLoad;
    private int instanceCount;
    private boolean hidden;
    private GuidanceType guidanceType;
    /**
     * The field starts as an empty array, and setMessageParameters replaces null with an empty
     * array. When a null column is loaded, the converter returns null and the setter stores an
     * empty array, so the getter never returns null.
     */
    private String[] messageParameters = new String[0];
    private DesignGuidanceObjectInfoEntity objectInfo;
    /**
     * This is the only stored form of the severity; RecommendationSeverity converts between the
     * two in both directions.
     */
    private int priority;

    /**
     * The expression text of a value, which reads back to an equal value; null stays null.
     */
    public static String convertToAppianExpression(Value value) {
        return value == null ? null : value.toExpression();
    }

    /**
     * The database identity column assigns the id, so it stays null until the row is inserted.
     * Because equals and hashCode include the id, a new entity's hash code changes once the insert
     * assigns it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    public Long getId() {
        return id;
    }

    @Column(name = "object_uuid", nullable = false, length = DesignGuidancePersistenceConstants.COL_MAXLEN_INDEXABLE)
    public String getObjectUuid() {
        return objectUuid;
    }

    @Column(name = "object_type_id", nullable = false)
    public Long getObjectTypeId() {
        return objectTypeId;
    }

    @Column(name = "guidance_key", nullable = false, length = DesignGuidancePersistenceConstants.COL_MAXLEN_INDEXABLE)
    public String getDesignGuidanceKey() {
        return designGuidanceKey;
    }

    @Column(name = "meta_data", length = DesignGuidancePersistenceConstants.COL_MAXLEN_EXPRESSION)
    public String getMetaData() {
        return metaData;
    }

    @Transient
    public Value getMetaDataValue() {
        // Parses only when no value is cached and text is present, so a null metaData returns null
        // on every call. After setMetaData(String) clears the cache, the first call parses the
        // text and later calls reuse the result.
        if (metaDataValue == null && metaData != null) {
            metaDataValue = readExpression(metaData);
        }
        return metaDataValue;
    }

    @Column(name = "dismissed", nullable = false)
    public boolean isDismissed() {
        return dismissed;
    }

    @Column(name = "deactivated", nullable = false)
    public boolean isDeactivated() {
        return deactivated;
    }

    @Column(name = "from_initial_load", nullable = false)
    public boolean isFromInitialLoad() {
        return fromInitialLoad;
    }

    @Column(name = "instance_count", nullable = false)
    public int getInstanceCount() {
        return instanceCount;
    }

    @Column(name = "hidden", nullable = false)
    public boolean isHidden() {
        return hidden;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "guidance_type", nullable = false, length = 32)
    public GuidanceType getGuidanceType() {
        return guidanceType;
    }

    /**
     * The converter stores the whole array as one list expression, limited by the expression
     * column length.
     */
    @Convert(converter = StringArrayConverter.class)
    @Column(name = "message_parameters", length = DesignGuidancePersistenceConstants.COL_MAXLEN_EXPRESSION)
    public String[] getMessageParameters() {
        return messageParameters;
    }

    @ManyToOne
    @JoinColumn(name = "object_info_id")
    public DesignGuidanceObjectInfoEntity getObjectInfo() {
        return objectInfo;
    }

    /**
     * The severity's priority value; higher is more severe.
     */
    @Column(name = "priority", nullable = false)
    public int getPriority() {
        return priority;
    }

    /**
     * Derived from priority on every call; nothing extra is stored.
     */
    @Transient
    public RecommendationSeverity getRecommendationSeverity() {
        return RecommendationSeverity.getRecommendationSeverity(priority);
    }

    /**
     * The qualified name of the object's type.
     */
    @Transient
    public String getObjectQName() {
        // Looks up the type from the stored type id on every call.
        return Type.getType(objectTypeId).getQName().toString();
    }

    @Transient
    public TypeIdAndUuidPair getTypeIdAndUuidPair() {
        // Returns a new pair object on every call, built from the current type id and uuid.
        return new TypeIdAndUuidPairEntity(objectTypeId, objectUuid);
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setObjectUuid(String objectUuid) {
        this.objectUuid = objectUuid;
    }

    public void setObjectTypeId(Long objectTypeId) {
        this.objectTypeId = objectTypeId;
    }

    public void setDesignGuidanceKey(String designGuidanceKey) {
        this.designGuidanceKey = designGuidanceKey;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
        // Clearing the cache makes the next getMetaDataValue parse the new text; without it, the
        // value of the old text would be returned.
        this.metaDataValue = null;
    }

    /**
     * Sets the text and the value together, so no parse is needed. A null Value sets both to null.
     */
    public void setMetaData(Value metaData) {
        this.metaData = convertToAppianExpression(metaData);
        this.metaDataValue = metaData;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }

    public void setFromInitialLoad(boolean fromInitialLoad) {
        this.fromInitialLoad = fromInitialLoad;
    }

    public void setInstanceCount(int instanceCount) {
        this.instanceCount = instanceCount;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setGuidanceType(GuidanceType guidanceType) {
        this.guidanceType = guidanceType;
    }

    public void setMessageParameters(String[] messageParameters) {
        this.messageParameters = messageParameters == null ? new String[0] : messageParameters;
    }

    public void setObjectInfo(DesignGuidanceObjectInfoEntity objectInfo) {
        this.objectInfo = objectInfo;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRecommendationSeverity(RecommendationSeverity recommendationSeverity) {
        // Only the priority value is kept. A null severity throws NullPointerException.
        this.priority = recommendationSeverity.getPriorityValue();
    }

    /**
     * Compares the stored values, leaving out the object info.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DesignGuidanceEntity that = (DesignGuidanceEntity) o;
        // Arrays.equals compares the parameters element by element; comparing the array references
        // would test identity instead.
        return dismissed == that.dismissed && deactivated == that.deactivated && fromInitialLoad == that.fromInitialLoad
            && instanceCount == that.instanceCount && hidden == that.hidden && priority == that.priority
            && Objects.equals(id, that.id) && Objects.equals(objectUuid, that.objectUuid)
            && Objects.equals(objectTypeId, that.objectTypeId) && Objects.equals(designGuidanceKey, that.designGuidanceKey)
            && Objects.equals(metaData, that.metaData) && guidanceType == that.guidanceType
            && Arrays.equals(messageParameters, that.messageParameters);
    }

    @Override
    public int hashCode() {
        // The array hash is added separately because Objects.hash would hash the array by
        // identity, and that would not agree with the element-wise equals. For example, two
        // entities with equal fields and the parameters {"a"} in two different arrays get the same
        // hash.
        return Objects.hash(id, objectUuid, objectTypeId, designGuidanceKey, metaData, dismissed, deactivated, fromInitialLoad,
            instanceCount, hidden, guidanceType, priority) * 31 + Arrays.hashCode(messageParameters);
    }

    /**
     * Reads stored expression text back into its value with the host's expression evaluator.
     */
    private static Value readExpression(String expression) {
        // Builds a new evaluator on every call, so nothing is shared between parses.
        return new Evaluator(List.of(), List.of(), null).eval(expression);
    }

    /**
     * Stores a text array as the expression text of a list of texts.
     */
    public static class StringArrayConverter implements AttributeConverter<String[], String> {
        @Override
        public String convertToDatabaseColumn(String[] items) {
            // Wraps the array as a list-of-text value and stores its expression text; null stays
            // null.
            return items == null ? null : Type.LIST_OF_STRING.valueOf(items).toExpression();
        }

        @Override
        public String[] convertToEntityAttribute(String column) {
            // Parses the text and coerces the result to a String array. A null column gives null,
            // which the entity's setter turns into an empty array.
            return column == null ? null : (String[]) Type.LIST_OF_STRING.coerce(readExpression(column));
        }
    }
}
