/*
 * Declares the shelf store keyed by ssid, kept apart from the book records of IBookDao. It covers
 * membership checks, insertion, listing by category, and per-book updates of download state, order
 * and category. It also has a bulk move of one category's books into another.
 */
package com.elnoren.dao;

import com.elnoren.document.Book;

import java.util.List;

/**
 * The books on the shelf: category, order and download state (Book.completed) of each ssid.
 */
public interface IShelfDao {

    boolean isExist(String ssid);

    /** Puts the book on the shelf unless it is there; its record goes through IBookDao. */
    boolean insertIfNotExist(Book book);

    /** The shelf's books of one category, or all of them for null, in shelf order. */
    List<Book> getBooks(String classify);

    Book getBook(String ssid);

    boolean delete(String ssid);

    /**
     * completed is the download state named in the type comment, stored per ssid.
     */
    boolean updateCompleted(String ssid, int completed);

    /**
     * orderBy is the position that getBooks sorts by when it returns books in shelf order.
     */
    boolean updateOrder(String ssid, int orderBy);

    /** Moves one book into a category (null: none). */
    boolean updateClassify(String ssid, String classify);

    /** Moves every book of the category classifyUuid into newClassify (null: none). */
    boolean changeClassify(String classifyUuid, String newClassify);
}
