/*
 * Configures Guice bindings for the bookshelf screen: DAO interfaces are mapped to their
 * implementations, and BookShelf is supplied per context through NullProvider. The event adapter
 * that book views call is resolved by using BookShelf as its provider. A few shared instances are
 * bound directly: the search history list, the home folder and one cover cache.
 */
package com.elnoren.bookshelf;

import com.elnoren.CoverBitmapCache;
import com.elnoren.bookshelf.dao.ClassifyDao;
import com.elnoren.bookshelf.dao.RecentBookDao;
import com.elnoren.bookshelf.dao.ShelfDao;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IClassifyDao;
import com.elnoren.dao.IRecentBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.util.ConstantModule;
import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContextSingleton;
import roboguice.inject.NullProvider;

public class BookShelfModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(BookAdapter.class);
		bind(RecentAdapter.class);
		bind(IClassifyDao.class).to(ClassifyDao.class);
		bind(IRecentBookDao.class).to(RecentBookDao.class);
		// Scoped to the context, so every view in one context receives the same adapter.
		bind(BookOperation.BookViewEventAdapter.class).toProvider(BookShelf.class).in(
				ContextSingleton.class);
		bind(BookShelf.class).toProvider(
				Key.get(new TypeLiteral<NullProvider<BookShelf>>() {
				})).in(ContextSingleton.class);
		// One list instance is bound here, so every injection of the raw List named
		// cloudSearchHistory shares it.
		bind(List.class).annotatedWith(Names.named("cloudSearchHistory"))
				.toInstance(new ArrayList<String>());
		bind(IShelfDao.class).to(ShelfDao.class);
		bind(IBookDao.class).to(SqliteBookDao.class);

		bind(File.class).annotatedWith(Names.named("homeFolder")).toInstance(
				ConstantModule.homeFolder);
		
		// The cache is created once when the module is configured, so all injection points share
		// the same instance.
		bind(CoverBitmapCache.class).toInstance(new CoverBitmapCache(50));
	}

}
