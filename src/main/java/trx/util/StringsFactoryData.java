/*
 * Carries one string value keyed by a name and tagged with a language code. The three-argument
 * constructor is the only way to set the fields; the no-argument constructor leaves all three
 * null.
 */
package trx.util;

import java.io.Serializable;

/**
 * Holds a single named string value together with its language code.
 */

public class StringsFactoryData implements Serializable
{

    private String name;
    private String value;
		private String langCode;

		public StringsFactoryData() {
		}

		public StringsFactoryData(String name, String value, String langCode) {
				this.name = name;
				this.value = value;
				this.langCode = langCode;
		}

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }

		public String getLangCode() {
				return langCode;
		}

}
