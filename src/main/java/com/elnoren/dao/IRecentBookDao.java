/*
 * Declares the recent-reading list keyed by ssid: upserting a book, saving its page, fetching up
 * to max entries, and removal.
 */
package com.elnoren.dao;

import com.elnoren.document.Book;

import java.util.List;

/**
 * The recently read books, newest first, with where reading stopped.
 */
public interface IRecentBookDao {

    boolean insertOrUpdate(Book book);

    boolean updatePageNum(String ssid, int pageNum);

    List<Book> getRecentBooks(int max);

    boolean delete(String ssid);
}
