/*
 * Declares the category store keyed by uuid: listing, renaming, plain or duplicate-checked
 * insertion, and deletion.
 */
package com.elnoren.dao;

import com.elnoren.document.Classify;

import java.util.List;

/**
 * The shelf's categories.
 */
public interface IClassifyDao {

    boolean update(String uuid, String name);

    boolean insertIfNotExist(Classify classify);

    boolean insert(Classify classify);

    boolean delete(String uuid);

    List<Classify> getAll();
}
