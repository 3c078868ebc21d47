/*
 * Records one transaction id per row under a source key, with a database-generated id, so a source
 * key can have many rows. Both the source key and the transaction id are required columns.
 */
package com.torneno.designguidance.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One transaction id replicated synchronously for a source key.
 */
@Entity
@Table(name = "dg_sync_txn")
public class DesignGuidanceSynchronousTransactionEntity implements DesignGuidanceSynchronousTransaction, Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String sourceKey;
    private Long txnId;

    /**
     * JPA needs this no-arg constructor to instantiate the entity.
     */
    public DesignGuidanceSynchronousTransactionEntity() {
    }

    /**
     * Takes the id as given; for a row that has not been inserted yet, the identity column
     * supplies the id on insert.
     */
    public DesignGuidanceSynchronousTransactionEntity(Long id, String sourceKey, Long txnId) {
        this.id = id;
        this.sourceKey = sourceKey;
        this.txnId = txnId;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    public Long getId() {
        return id;
    }

    /**
     * Not nullable, so persisting a row without a source key fails in the database.
     */
    @Column(name = "source_key", nullable = false)
    public String getSourceKey() {
        return sourceKey;
    }

    /**
     * Not nullable, so every row must carry a transaction id.
     */
    @Column(name = "txn_id", nullable = false)
    public Long getTxnId() {
        return txnId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public void setTxnId(Long txnId) {
        this.txnId = txnId;
    }
}
