/*
 * Serializable bundle that carries CPU, process and JVM information together. It is built once
 * through the constructor and exposed only through getters.
 */
package jeus.management.j2ee;

import java.io.Serializable;

import jeus.server.JeusJVMInfo;

public class SystemInfo implements Serializable {
    private static final long serialVersionUID = 913276299317663008L;
    /**
     * None of the three parts is checked for null, so a getter can return null.
     */
    private CPUInfo cpuInfo;
    private ProcessInfo processInfo;
    private JeusJVMInfo jeusJVMInfo;

    public SystemInfo(CPUInfo cpuInfo, ProcessInfo processInfo, JeusJVMInfo jeusJVMInfo) {
        this.cpuInfo = cpuInfo;
        this.processInfo = processInfo;
        this.jeusJVMInfo = jeusJVMInfo;
    }

    public CPUInfo getCpuInfo() {
        return cpuInfo;
    }

    public ProcessInfo getProcessInfo() {
        return processInfo;
    }

    public JeusJVMInfo getJeusJVMInfo() {
    		return jeusJVMInfo;
    }
}
