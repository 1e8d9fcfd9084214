/*
 * XmlConfigLoader whose only specialization is the root element name MapLayersConfiguration.
 */
package com.belronor.android.framework.map;

class MapLayersConfiguration extends XmlConfigLoader
{

    /*
     * (non-Javadoc)
     * @see com.belronor.android.framework.map.XmlConfigLoader#getRootName()
     */
    @Override
    String getRootName()
    {
        return "MapLayersConfiguration"; //$NON-NLS-1$
    }

}
