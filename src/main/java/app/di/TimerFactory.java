/*
 * Supplies a JsonResponseParser from SerializationModule.provideResponseConverter with no inputs.
 */
package app.di;

import app.json2.JsonResponseParser;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TimerFactory implements Factory<JsonResponseParser> {
	private final SerializationModule module;

	public TimerFactory(SerializationModule module) {
		this.module = module;
	}

	/**
	 * Calls the module again on every call, with nothing cached.
	 */
	@Override
	public JsonResponseParser get() {
		return provideTimer(module);
	}

	public static TimerFactory create(SerializationModule module) {
		return new TimerFactory(module);
	}

	/**
	 * Throws NullPointerException if provideResponseConverter returns null.
	 */
	public static JsonResponseParser provideTimer(SerializationModule module) {
		return Preconditions.checkNotNullFromProvides(module.provideResponseConverter());
	}
}
