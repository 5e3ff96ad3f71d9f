/*
 * Subclass of TypeToken2, constructed with Object.class as its argument.
 */
package app.base2;

import app.types.TypeToken2;

public class BaseModel extends TypeToken2{
    public BaseModel(){
        super(Object.class);
    }
}
