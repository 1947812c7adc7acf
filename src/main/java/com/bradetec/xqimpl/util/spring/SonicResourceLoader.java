package com.bradetec.xqimpl.util.spring;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;

public class SonicResourceLoader extends DefaultResourceLoader
  {      
    protected Resource getResourceByPath(String path) 
      {
        path = (path.startsWith("/")) ? path.substring(1) : path;
        return getResource("sonicfs:///" + path);
      }
  }
