package com.elnoren.core.inject;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Injector;

import roboguice.RoboGuice;
import roboguice.inject.ContextScope;

/**
 * 支持{@link Inject}注释的AppWidgetProvider基类
 * 
 * <pre>
 * public class MyAppWidgetProvider extends RoboAppWidgetProvider {
 * 
 * 	{@literal @}Override
 * 	protected boolean handleReceive(Context context, Intent intent) {
 * 
 * 		if(ACTION_MINE.equals(intent.getAction())){
 * 			// ...some work ...
 * 			return true;
 * 		}
 * 
 * 		return super.handleReceive(context, intent);
 * 	}
 * }
 * </pre>
 * 
 */
public class RoboAppWidgetProvider extends AppWidgetProvider {

	protected ContextScope scope;

	/**
	 * Seals the receive path so injection and scope handling always wrap whatever a subclass does
	 * in handleReceive.
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {

		final Injector injector = RoboGuice.getInjector(context);
		// Captured before entering the scope so the previously bound context can be re-entered
		// afterwards.
		final Context oldContext = injector.getInstance(Context.class);
		scope = injector.getInstance(ContextScope.class);
		scope.enter(context);

		try {
			// Runs inside the scope, so Context-scoped members resolve to this broadcast's
			// context.
			injector.injectMembers(this);

			if (!handleReceive(context, intent)) {
				super.onReceive(context, intent);
			}

		} finally {
			// Exit must come before re-entering oldContext, or the broadcast's context would stay
			// bound.
			scope.exit(context);
			scope.enter(oldContext);
		}

	}

	/**
	 * @return 当本方法返回true时,不再进行默认动作
	 */
	protected boolean handleReceive(Context context, Intent intent) {
		return false;
	}

}
