/*
 * Declares the operations on stored book records, keyed by ssid. It covers insertion when the
 * record is absent (with or without a Context) and lookup through a caller's RowMapper or
 * directly. It also covers existence checks by ssid, file path or md5, listing by md5, and update
 * or deletion.
 */
package com.elnoren.dao;

import android.content.Context;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.document.Book;

import java.util.List;

/**
 * The book records (title, author, type, file path, md5...), one per ssid.
 */
public interface IBookDao {

    boolean insertIfNotExist(Book book);

    boolean insertIfNotExist(Book book, Context context);

    Book get(String ssid, RowMapper<Book> mapper);

    Book getBook(String ssid);

    boolean exist(String ssid);

    boolean deleteAllBooks();

    boolean delete(String ssid);

    boolean update(Book book);

    boolean existPath(String path);

    boolean existMd5(String md5);

    /**
     * The result is a list, so several records with different ssids can share one md5.
     */
    List<Book> getByMd5(String md5);

    boolean updateMd5(String ssid, String md5);
}
