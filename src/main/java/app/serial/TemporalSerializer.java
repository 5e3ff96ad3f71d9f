/*
 * Abstract serializer-context base with no state of its own. The nested final Instance class gives
 * it a concrete form, created through a public no-argument constructor.
 */
package app.serial;

import java.io.Serializable;

import app.core.SerializerContext;

public abstract class TemporalSerializer extends SerializerContext
		implements Serializable
{
	/*
	/**********************************************************************
	/* Construction, initialization
	/**********************************************************************
	 */

	protected TemporalSerializer() { }

	/*
	/**********************************************************************
	/* Concrete implementations
	/**********************************************************************
	 */

	public final static class Instance
			extends TemporalSerializer
	{
		public Instance() {}
	}

}
