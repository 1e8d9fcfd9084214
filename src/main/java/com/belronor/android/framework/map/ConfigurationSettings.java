/*
 * XML configuration loader that names "Configuration" as its root element.
 */
package com.belronor.android.framework.map;

class ConfigurationSettings extends XmlConfigLoader {

    @Override
    String getRootName() {
        return "Configuration";
    }
}
