package com.server.auditor.ssh.client.contracts;

/**
 * Interface for entities that can be stored in the database
 */
public interface StorableEntity {
    /**
     * Database id of the entity, distinct from the id it has on the server.
     */
    long getIdInDatabase();

    void setIdInDatabase(long identifier);

    long getIdOnServer();

    void setStatus(int status);
}
