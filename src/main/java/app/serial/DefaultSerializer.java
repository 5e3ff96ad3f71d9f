/*
 * Provides a shared serializer instance whose null config becomes a default FactoryConfig.
 */
package app.serial;

import app.config.FactoryConfig;

public class DefaultSerializer extends BaseSerializer {
	public final static DefaultSerializer INSTANCE = new DefaultSerializer(null);
	protected DefaultSerializer (FactoryConfig converter) {
		super(converter);
	}
}
