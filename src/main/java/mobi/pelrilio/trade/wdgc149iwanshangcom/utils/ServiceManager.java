/*
 * Keeps started services on one static stack behind a lazily created singleton. pushService
 * creates the stack on first use. popAllService pops services until the stack is empty, passing
 * each to popService, which stops it.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.app.Service;

import java.util.Stack;

public class ServiceManager {
	private static ServiceManager instance;
	private static Stack<Service> serviceStack;
	
	private ServiceManager(){}
	
	public static ServiceManager getServiceManager(){
		if(instance == null){
			instance = new ServiceManager();
		}
		return instance;
	}
	
	/**
	 * 释放服务 
	 * @param service
	 */
	public void popService(Service service){
		if(service != null){
			service.stopSelf();
			serviceStack.remove(service);
		}
	}

	
	/**
	 * 把当前服务压入栈 
	 * @param service
	 */
	public void pushService(Service service) {
		if(serviceStack == null){
			serviceStack = new Stack<Service>();
		}
		serviceStack.push(service);
	}
	
	/**
	 * 弹出栈顶的服务 
	 * @return
	 */
	private Service currentService(){
		Service service = null;
		try{
			if(serviceStack != null && !serviceStack.isEmpty()){
				service = serviceStack.pop();
			}
		}catch(Exception e){
			System.out.println("ServiceManager:currentService---->" + e.getMessage());
		}
		return service;
	}
	
	/**
	 * 保证所有的服务 服务均退出 
	 */
	public void popAllService(){
		try{
			while(serviceStack != null && !serviceStack.isEmpty()){
				// The service is already off the stack here, so the remove inside popService finds
				// nothing and only stopSelf has an effect.
				Service service = currentService();
				if(service != null){
					popService(service);
				}
			}
		}catch(Exception e){
			System.out.println("ServiceManager:popAllService---->" + e.getMessage());
		}
	}
}
