/*
 * Guice module that binds the path request client and its URI creator.
 */
package com.elnoren.pathserver;

import com.google.inject.AbstractModule;

public class PathServerModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(AsynPathRequest.URICreator.class).to(SimpleURICreatorImpl.class);
		bind(AsynPathRequest.class);
	}

}
