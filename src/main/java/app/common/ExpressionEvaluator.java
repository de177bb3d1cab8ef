/*
 * Evaluates a Value by sending function calls to the provider registered under the call's name and
 * returning any other value as it is. The constructor registers a fixed set of providers, each
 * under every name it lists. Names without a provider go to a fallback provider, so lookup itself
 * never fails.
 */
package app.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExpressionEvaluator
{
    /**
     * Maps each function name to the provider that handles it.
     */
    final Map functions;
    /**
     * Fallback provider for names that are not registered.
     */
    final DefaultFunction defaultFunction;

    public ExpressionEvaluator()
    {
        this.functions = new HashMap();
        this.defaultFunction = new DefaultFunction();
        // Registration order matters: a name listed by more than one provider keeps the last one
        // put into the map.
        this.register(new MathFunctions());
        this.register(new StringFunctions());
        this.register(new ArrayFunctions());
        this.register(new ObjectFunctions());
        this.register(new NumberFunctions());
        this.register(new JsonFunctions());
        this.register(new RegexFunctions());
    }

    public final Value evaluate(Scope scope, Value value)
    {
        Checks.checkNotNull(scope);
        Value result;
        // Only FunctionCall values are evaluated; arguments are passed to the provider as they are
        // and are not evaluated first.
        if (value instanceof FunctionCall)
        {
            FunctionCall call = (FunctionCall)value;
            ArrayList args = call.getArguments();
            String name = call.getName();
            // Use the provider registered for this name, or the default one.
            FunctionProvider provider = this.functions.containsKey(name)
                ? (FunctionProvider)this.functions.get(name)
                : this.defaultFunction;

            result = provider.invokeMethod(name, scope, args);
        }
        else
        {
            result = value;
        }


        return result;
    }

    final void register(FunctionProvider fp)
    {
        // Each name the provider lists points to the same provider instance, which then receives
        // the name in invokeMethod.
        for (NamedFunction nmf : (List<NamedFunction>) fp.namedFunctions)
        {
            String name = nmf.getName().toString();
            this.functions.put(name, fp);
        }
    }
}
