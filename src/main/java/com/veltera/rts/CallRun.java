/*
 * Runs a program body, launch, on a thread of its own. The constructor runs on the caller's
 * thread: it creates the thread and names it, calls VelteraSystem.duplicateVar for AppFactory and
 * RuntimeEnvironmentType, and captures the caller's ClientInfo. run executes on the new thread and
 * stores itself, the arguments and that ClientInfo through VelteraSystem.set. It then loads
 * properties named by the first client data entry and calls launch, and finally destroys the
 * thread's environment. Nothing runs until start.
 */
package com.veltera.rts;

import com.veltera.as.ClientInfo;
import com.veltera.gui.AppFactory;

public abstract class CallRun implements Runnable {
    public static class CommandLineArgs {
        public String[] commandLineArgs;

        public CommandLineArgs(String[] commandLineArgs) {
            this.commandLineArgs = commandLineArgs;
        }
    };

    private Thread thread;

    private ClientInfo clientInfo;

    private CallRun.CommandLineArgs commandLineArgs;

    public CallRun(String[] argv) {

        if (argv != null) {
            commandLineArgs = new CallRun.CommandLineArgs(argv);
        }
        thread = new Thread(this);
        ThreadName.setName(thread, this);
        VelteraSystem.duplicateVar(AppFactory.class, thread);
        VelteraSystem.duplicateVar(RuntimeEnvironmentType.class, thread);
        clientInfo = (ClientInfo) VelteraSystem.get(ClientInfo.class);
    }

    public void start() {
        thread.start();
    }

    public abstract void launch();

    public void run() {
        try {
            VelteraSystem.set(CallRun.class, this);
            if (commandLineArgs != null) {
                VelteraSystem.set(CallRun.CommandLineArgs.class,
                        commandLineArgs);
            }
            if (clientInfo != null) {
                VelteraSystem.set(ClientInfo.class, clientInfo);
                String[] clData = clientInfo.getClData();
                if (clData != null && clData.length > 0 && clData[0] != null
                        && clData[0].length() > 0) {
                    Config.loadProperties(clData[0]);
                }
            }
            launch();
        } catch (StopRunException stopRunExcept) {
        } catch (Exception rte) {
            ErrorBox.show(rte);
        } finally {
            try {
                VelteraSystem.destroyAndFinalizeEnv(thread);
            } catch (Exception e) {
            }
        }
    }

    public Thread getThread() {
        return thread;
    }

}
