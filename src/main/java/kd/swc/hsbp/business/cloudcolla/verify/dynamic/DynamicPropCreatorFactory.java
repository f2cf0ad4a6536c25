/*
 * Resolves a type name to a new IDynamicPropHandler instance. A fixed lookup table maps plain Java
 * value class names and platform property class names to handler class names. A name missing from
 * the table is instantiated reflectively and sorted by an instanceof chain onto one of the table's
 * property keys. The chosen handler class is then loaded and built with its no-arg constructor on
 * every call, so each caller gets its own handler and no handler state is shared.
 */
package kd.swc.hsbp.business.cloudcolla.verify.dynamic;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DynamicPropCreatorFactory {

    private static final Log LOGGER = LogFactory.getLog(DynamicPropCreatorFactory.class);

    /**
     * Keys are fully qualified class names and values are handler class names. A value type such
     * as java.lang.Long and a property type such as BigIntProp can lead to the same handler. The
     * static block fills it once and wraps it read-only, so its 17 entries cannot change at
     * runtime.
     */
    private static final Map<String, String> CREATOR_MAP;
    static {
        Map<String, String> creatorMap = new HashMap<String, String>(30);
        creatorMap.put("java.lang.Boolean", BooleanPropHandler.class.getName());
        creatorMap.put("java.lang.String", TextPropHandler.class.getName());
        creatorMap.put("java.lang.Long", BigIntPropHandler.class.getName());
        creatorMap.put("java.lang.Integer", IntegerPropHandler.class.getName());
        creatorMap.put("java.util.Date", DatePropHandler.class.getName());
        creatorMap.put("java.math.BigDecimal", DecimalPropHandler.class.getName());
        creatorMap.put("kd.bos.dataentity.entity.DynamicObject",BasedataPropHandler.class.getName());

        // property
        creatorMap.put("kd.bos.entity.property.TextProp", TextPropHandler.class.getName());
        creatorMap.put("kd.bos.entity.property.DateProp", DatePropHandler.class.getName());
        creatorMap.put("kd.bos.entity.property.DateTimeProp", DateTimePropHandler.class.getName());
        creatorMap.put("kd.bos.entity.property.ComboProp", ComboPropHandler.class.getName());
        creatorMap.put("kd.bos.entity.property.BooleanProp", BooleanPropHandler.class.getName());
        creatorMap.put("kd.bos.entity.property.BasedataProp", BasedataPropHandler.class.getName());
        creatorMap.put("kd.bos.entity.property.IntegerProp", IntegerPropHandler.class.getName());
        creatorMap.put("kd.bos.entity.property.BigIntProp", BigIntPropHandler.class.getName());
        creatorMap.put("kd.bos.entity.property.DecimalProp", DecimalPropHandler.class.getName());
        creatorMap.put("kd.bos.entity.property.MainOrgProp", MainOrgPropHandler.class.getName());
        CREATOR_MAP = Collections.unmodifiableMap(creatorMap);
    }

    /**
     * Example: "java.lang.Integer" hits the table and yields a new IntegerPropHandler without
     * reflecting on the input type. An unsupported type throws KDBizException directly, and since
     * that is not one of the caught exceptions it leaves unwrapped.
     */
    public static IDynamicPropHandler create(String type) {
        try {
            String clazzName = CREATOR_MAP.get(type);
            if (clazzName == null) {
                // The fallback needs the named class to be loadable and to have an accessible
                // no-arg constructor; otherwise it ends in the catch below.
                Object typeObject = Class.forName(type).newInstance();
                // Branches are tested in order and the first match wins, so a class that is an
                // instance of several listed types resolves to the earliest one. MainOrgProp has
                // no branch here and is reached only by its exact name in the table.
                if (typeObject instanceof BasedataProp) {
                    clazzName = CREATOR_MAP.get(BasedataProp.class.getName());
                } else if (typeObject instanceof TextProp) {
                    clazzName = CREATOR_MAP.get(TextProp.class.getName());
                } else if (typeObject instanceof DateProp) {
                    clazzName = CREATOR_MAP.get(DateProp.class.getName());
                } else if (typeObject instanceof ComboProp) {
                    clazzName = CREATOR_MAP.get(ComboProp.class.getName());
                } else if (typeObject instanceof BooleanProp) {
                    clazzName = CREATOR_MAP.get(BooleanProp.class.getName());
                } else if (typeObject instanceof BigIntProp) {
                    clazzName = CREATOR_MAP.get(BigIntProp.class.getName());
                } else if (typeObject instanceof IntegerProp) {
                    clazzName = CREATOR_MAP.get(IntegerProp.class.getName());
                } else if (typeObject instanceof DecimalProp) {
                    clazzName = CREATOR_MAP.get(DecimalProp.class.getName());
                } else if (typeObject instanceof DateTimeProp) {
                    clazzName = CREATOR_MAP.get(DateTimeProp.class.getName());
                } else {
                    throw new KDBizException(type + " not supported yet");
                }
            }
            Class clazz = Class.forName(clazzName);
            // The cast needs the handler class to implement IDynamicPropHandler; a
            // ClassCastException is not caught here.
            return (IDynamicPropHandler)clazz.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            // Reflection failures are logged at info level, then rethrown wrapped with an empty
            // error code whose message is the cause's message.
            LOGGER.info("[colla] DynamicPropCreatorFactory.create error", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }
}
