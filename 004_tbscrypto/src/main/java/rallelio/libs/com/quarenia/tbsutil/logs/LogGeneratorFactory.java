package rallelio.libs.com.quarenia.tbsutil.logs;

public final class LogGeneratorFactory {

    private LogGeneratorFactory() {
    }

    /**
     * Builds the LogGenerator named by className through its public no-argument constructor.
     * Never throws nor returns null: on any failure it says why on System.err and hands out a
     * JFactoryLogGeneratorImpl.
     */
    public static LogGenerator createLogGeneral(String className) {
        try {
            Class clazz;
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try {
                clazz = Class.forName(className, true, loader);
            } catch (Throwable e) {
                clazz = Class.forName(className);
            }
            return (LogGenerator) clazz.getConstructor().newInstance();
        } catch (Throwable e) {
            System.err.println("LogGeneratorFactory: no se pudo crear " + className + ": " + e);
            return new JFactoryLogGeneratorImpl();
        }
    }
}
