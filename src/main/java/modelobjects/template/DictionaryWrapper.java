package modelobjects.template;

import java.util.Dictionary;
import java.util.Enumeration;

import modelobjects.util.PropertiesAccess;

//---------------------------------------------------------------------------
class DictionaryWrapper implements PropertiesAccess {

    DictionaryWrapper(Dictionary d) {
        dict = d;
    }

    /**
     * Tries the exact key first, then a case-insensitive scan; if several keys differ only by
     * case, whichever the enumeration yields first wins.
     */
    public Object getProperty(String propertyName) {
        Object prop = dict.get(propertyName);
        if (prop == null) {
            // try and match without case

            // this really is slow..  NOTE could convert keys to upper
            // case when building Dictionary.  Of course, then they
            // couldn't be retrieved with correct case if that ever
            // mattered.

            Enumeration keys = dict.keys();
            while(keys.hasMoreElements()) {
                // Every key must be a String, or this cast throws.
                String key = (String)(keys.nextElement());
                if(propertyName.equalsIgnoreCase(key)) {
                    prop = dict.get(key);
                    break;
                }
            }
        }
        return prop;
    }

    private Dictionary dict;

    Dictionary getDictionary() {
        return dict;
    }
}
