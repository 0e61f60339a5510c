/*
 * Collects a snapshot of device details into a `SystemInfoBean` when the object is constructed: OS
 * release, brand, model, carrier, memory, CPU name, core count and frequencies, app version,
 * network type, MAC address and IP addresses. Each probe reads a `/proc` or `/sys` file, runs
 * `cat`, or asks a system service, and falls back to a default value or an unset field when it
 * fails, so the constructor still finishes. `toString` renders a readable summary and `toJson`
 * serialises the bean with Gson.
 */
package com.utils.systeminfo;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.allavex.BaseApplication;
import com.allavex.baseinterface.IBaseActivity;
import com.google.gson.Gson;
import com.utils.NetworkUtils;
import com.utils.OutherUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * 获取系统信息,如手机品牌，型号 android sdk 版本。
 * 内存信息，CPU信息，手机号码,运营商等
 */
public class SystemInfo {
	/**
	 * Final and fully filled in the constructor, so the data is fixed after construction and a new
	 * instance is needed for fresh values.
	 */
	public final SystemInfoBean sysbean;
	
	private Context cxt;
	
	public SystemInfo(Context cxt){
		this.cxt = cxt;
		
		sysbean = new SystemInfoBean();
		
		sysbean.XTBB = Build.VERSION.RELEASE;
		TelephonyManager phoneMgr = (TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);
		sysbean.SJPP = Build.BRAND;
		sysbean.SJXH = Build.MODEL;
		// These identifier fields are always set to "" and never read from the device.
		sysbean.IMEI = "";
		sysbean.IMSI = "";
		sysbean.SJHM = "";
		// The carrier name comes from the SIM, so it may be empty without one.
		sysbean.YYS = phoneMgr.getSimOperatorName();
		
		// Memory and network probes run before the CPU and version fields are set. Each probe
		// writes into `sysbean` itself rather than returning a value.
		getMemoryInfo();
		getTolMemory();
		getAvailMemory();
		getNetworkInfo();
		
		sysbean.CPUMC = getCpuName();
		sysbean.CPUHX = getNumCores();
		sysbean.CPUZDPL = getMaxCpuFreq();
		sysbean.CPUZXPL = getMinCpuFreq();
		sysbean.CPUDQPL = getCurCpuFreq();
		
		sysbean.PTBB = OutherUtils.getVersionName(this.cxt);
		sysbean.PTBBH = OutherUtils.getVersionCode(this.cxt);
		
		sysbean.WLLXMC = NetworkUtils.getNetworkTypeName(this.cxt);
		sysbean.WLLXDM = NetworkUtils.getNetworkTypeCode(this.cxt);
	}
	/**
	 * 创建系统信息
	 * @param cxt
	 */
	public static SystemInfo getSystemInfo(IBaseActivity cxt){
		// The argument must be a Context at runtime; any other `IBaseActivity` fails with
		// ClassCastException at this cast.
		return new SystemInfo((Context)cxt);
	}
	/**
	 * 创建系统信息
	 * @param cxt
	 */
	public static SystemInfo getSystemInfo(Context cxt){
		return new SystemInfo(cxt);
	}
	@Override
	public String toString() {
		// Only the display-name memory fields are printed, not the raw byte counts, and network
		// and version fields are left out of this summary.
		StringBuffer sb = new StringBuffer();
		sb.append("")
		.append("品牌: "+sysbean.SJPP+"\n")
		.append("型号: "+sysbean.SJXH+"\n")
		.append("版本: Android "+sysbean.XTBB+"\n")
		.append("IMEI: "+sysbean.IMEI+"\n")
		.append("IMSI: "+sysbean.IMSI+"\n")
		.append("手机号码: "+sysbean.SJHM+"\n")
		.append("运营商: "+sysbean.YYS+"\n")
		.append("总内存: "+sysbean.ZNCMC+"\n")
		.append("当前可用内存: "+sysbean.DQNCMC+"\n")
		.append("CPU名字: "+sysbean.CPUMC+"\n")
		.append("CPU核心数: "+sysbean.CPUHX+"\n")
		.append("CPU最大频率: "+sysbean.CPUZDPL+"\n")
		.append("CPU最小频率: "+sysbean.CPUZXPL+"\n")
		.append("CPU当前频率: "+sysbean.CPUDQPL+"\n");
		
		return sb.toString();
	}
	public String toJson() {
		// Unlike `toString`, the JSON includes every bean field, network and version values among
		// them.
		return new Gson().toJson(this.sysbean);
	}
	/**
	 * 读取 /proc/meminfo，读取的内容不作使用。
	 * 
	 */
	private void getMemoryInfo(){
		// Reads the file to its end and discards every line.
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String line;
			while ((line = reader.readLine()) != null) {
					
			}	
			reader.close();	
			
		} catch (IOException e) {
		}
		
		
	}
	/**
	 * 获取总内存
	 */
	private void getTolMemory(){
		// It relies on the first line of `/proc/meminfo` being "MemTotal:" followed by a value in
		// kB. For example, "MemTotal:   3867564 kB" splits into fields[1] = "3867564", and
		// multiplying by 1024 gives 3960385536 bytes.
		long mTotal;
			try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 8192);
		    
			String   line;
			String[]   fields;
			
			    line = reader.readLine();  
				fields = line.split("\\s+");
				mTotal = Integer.valueOf(fields[1]).intValue() * 1024L;
			    reader.close(); 
			    
			sysbean.ZNC = String.valueOf(mTotal);
			sysbean.ZNCMC= Formatter.formatFileSize(cxt, mTotal);
		} catch (IOException e) {
			// When the file cannot be read, both fields fall back to zero values so the bean never
			// carries nulls for total memory.
			sysbean.ZNC = "0";
			sysbean.ZNCMC="0GB";
		}
	}
	/**
	 * 获取可用内存，返回数据格式化。
	 */
	private void getAvailMemory(){
		  ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		  ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		  // `availMem` is the system-wide available memory in bytes, stored raw and as a formatted
		  // size.
		  am.getMemoryInfo(mi);
		  // 当前系统的可用内存
		  try {
			  sysbean.DQNC = String.valueOf(mi.availMem);
			  sysbean.DQNCMC = Formatter.formatFileSize(cxt, mi.availMem);
		}catch (Exception e) {
		}
	}
	/**
	 * CPU信息
	 */
	// CPU型号&名字
	private static String getCpuName() {
        // It returns the text after the first "Processor", "model name" or "Hardware" line. The
        // split limit of 2 keeps any later colons in the value; for example, "model name : ARMv7
        // rev 4" yields "ARMv7 rev 4". It returns null when no line matches or the file cannot be
        // read.
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader br = new BufferedReader(fr)) {
            String text = br.readLine();
            // 64-bit kernels begin with "processor : 0": the name is on the first Processor, model name or Hardware line.
            while (text != null && !text.matches("(Processor|model name|Hardware)\\s*:.*"))
                text = br.readLine();
            if (text == null)
                return null;
            String[] array = text.split(":\\s*", 2);
            for (int i = 0; i < array.length; i++) {
            }
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
	// CPU核心数量
	private String getNumCores() {
        // It counts entries named "cpu" plus digits in the sysfs CPU directory, so names like
        // "cpufreq" or "cpuidle" are excluded.
        try {
            // 获取CPU核心数
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // 检查文件名是否为CPU+数字,是返回ture 否false;
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            
            // 取得CPU文件目录, 并过滤
            File dir = new File("/sys/devices/system/cpu/");
            // `listFiles` returns null when the directory cannot be read; the inner catch then
            // returns "-1".
            File[] files = dir.listFiles(new CpuFilter());
            // 返回文件个数
            String fileCount = "-1";
            try {
            	fileCount = String.valueOf(files.length);
            	return String.valueOf(files.length);
            }catch (Exception e) {
	            return fileCount;
			}
            
        } catch (Exception e) {
            // 默认返回1
            return "1";
        }
    }
	/**
	 * cpu 最大频率
	 */
	private static String getMaxCpuFreq() {
        // Runs `cat` on cpu0's `cpuinfo_max_freq` and concatenates the output read in 24-byte
        // chunks, then trims it and appends "Hz". On IOException the result is "N/AHz".
        String result = "";
        ProcessBuilder cmd;
        try {
           String[] args = { "/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
           cmd = new ProcessBuilder(args);
           Process process = cmd.start();
           InputStream in = process.getInputStream();
           byte[] re = new byte[24];
           while (in.read(re) != -1) {
              result = result + new String(re);
           }
           in.close();
        } catch (IOException ex) {
           ex.printStackTrace();
           result = "N/A";
        }
        return result.trim()+"Hz";
    }
    /**
     * cpu 最小频率
     */
    private static String getMinCpuFreq() {
        // Same procedure as the maximum, applied to cpu0's `cpuinfo_min_freq`.
        String result = "";
        ProcessBuilder cmd;
        try {
           String[] args = { "/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
           cmd = new ProcessBuilder(args);
           Process process = cmd.start();
           InputStream in = process.getInputStream();
           byte[] re = new byte[24];
           while (in.read(re) != -1) {
              result = result + new String(re);
           }
           in.close();
        } catch (IOException ex) {
           ex.printStackTrace();
           result = "N/A";
        }
        return result.trim()+"Hz";
    }
    /**
     * cpu 当前频率
     */
    private static String getCurCpuFreq() {
        // Reads only the first line of cpu0's current scaling frequency, trims it and appends
        // "Hz". The "N/A" default without a suffix is returned when the file is missing or
        // unreadable.
        String result = "N/A";
        try (FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
             BufferedReader br = new BufferedReader(fr)) {
           String text = br.readLine();
           result = text.trim()+"Hz";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
         }
        return result;
    }
	/**
	 * mac地址及IP
	 */
	private void getNetworkInfo(){
		
		try {
			// Any failure here is caught after the fact, so the MAC and both IP fields stay unset
			// from the first failing step onward.
			WifiManager manager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = manager.getConnectionInfo();
			sysbean.MACADDR = wifiinfo.getMacAddress();
			// 本机IP
			sysbean.NIP = getLocalIpAddress();
			// 网络IP
			sysbean.WIP = BaseApplication.getInstance().WIP;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 
	 * 获取本地IP地址 
	 */  
	private String getLocalIpAddress() {  
		// Walks every interface and keeps the last non-loopback IPv4 address found, or "0" when
		// there is none.
		String ip = "0";
		try {  
		    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
		        NetworkInterface intf = en.nextElement();  
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
		            InetAddress inetAddress = enumIpAddr.nextElement();  
		            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {  
		                ip = inetAddress.getHostAddress();  
		            }  
		        }  
		    }  
		} catch (SocketException ex) {  
		    // 使用已取得的地址继续转换
		} finally{
			try {
				// This runs whether or not enumeration failed, so any address gathered so far is
				// still converted. If the lookup or conversion throws, the unconverted string is
				// returned instead.
				ip = IPConver.getIP(InetAddress.getByName(ip));
			} catch (Exception e) {
				return ip;
			}
		}  
		return ip;  
	}

}
