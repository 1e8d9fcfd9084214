/*
 * Config loader whose XML root element is named Skinning.
 */
package com.belronor.android.framework.map;

class SkinningXmlLoader extends XmlConfigLoader {
    @Override
    String getRootName() {
        return "Skinning";
    }
}
